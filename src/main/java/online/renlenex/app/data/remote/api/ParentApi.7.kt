package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.http.isSuccess

import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.mapHttpError
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.ParentInvoiceDto
import online.renlenex.app.data.remote.dto.ParentReceiptDto

/**
 * Paths have no host or leading slash, so they resolve only against a base URL set on the shared
 * client.
 */
class ParentApi(private val client: HttpClient) {

    /** A child's invoice detail. */
    suspend fun invoice(
        studentId: Long,
        invoiceId: Long,
    ): ParentInvoiceDto {
        val response = client.get("parent/children/$studentId/invoices/$invoiceId")

        // Checked before decoding, so an error body is never read as an invoice.
        if (!response.status.isSuccess()) {
            // An unreadable error body still yields a mapped error, just without the envelope.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // A malformed success body throws a decoding exception here, not ApiException.
        return response.body<ParentInvoiceDto>()
    }

    /** All receipts for a child. */
    suspend fun receipts(studentId: Long): List<ParentReceiptDto> {
        val response = client.get("parent/children/$studentId/receipts")

        if (!response.status.isSuccess()) {
            // An unreadable error body still yields a mapped error, just without the envelope.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // An empty list means the child has no receipts; failures always throw instead.
        return response.body<List<ParentReceiptDto>>()
    }
}
