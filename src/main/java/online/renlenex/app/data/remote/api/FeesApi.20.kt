package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import io.ktor.http.isSuccess

import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.mapHttpError
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.InvoiceDetailDto

class FeesApi(private val client: HttpClient) {
    suspend fun invoice(invoiceId: Long): InvoiceDetailDto {
        val r = client.get("fees/invoices/$invoiceId")
        if (!r.status.isSuccess()) {
            // An unreadable error body still yields an error, just without envelope details.
            val envelope = try {
                r.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            // The numeric status code and the envelope, or null when it couldn't be read, are
            // mapped together into the exception's message.
            throw ApiException(r.status.value.mapHttpError(envelope))
        }
        // Only 2xx responses reach this point, so an error body is never parsed as invoice data.
        return r.body()
    }

    /** Fetches the server-rendered printable HTML of the invoice. */
    suspend fun invoiceHtml(invoiceId: Long): String {
        val r = client.get("fees/invoices/$invoiceId/print")
        return r.bodyAsText()
    }

    /** Fetches the server-rendered printable HTML of the student's dues. */
    suspend fun duesHtml(studentId: Long): String {
        val r = client.get("students/$studentId/dues/print")
        return r.bodyAsText()
    }

}
