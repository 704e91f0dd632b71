package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess

import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.mapHttpError
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.CancelInvoiceRequestDto
import online.renlenex.app.data.remote.dto.CancelInvoiceResultDto

class FeesApi(private val client: HttpClient) {

    /**
     * Cancels the invoice. A non-2xx response is never treated as success: it is turned into an
     * [ApiException] built from the status code and the parsed error envelope, if it could be read.
     */
    suspend fun cancelInvoice(invoiceId: Long, reason: String?): CancelInvoiceResultDto {
        val response = client.post("fees/invoices/$invoiceId/cancel") {
            setBody(CancelInvoiceRequestDto(reason = reason))
        }
        if (!response.status.isSuccess()) {
            val env = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, env))
        }
        // Reached only for 2xx statuses, so an error body is never decoded as a result.
        return response.body<CancelInvoiceResultDto>()
    }

}
