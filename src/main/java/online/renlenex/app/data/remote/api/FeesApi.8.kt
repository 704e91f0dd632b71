package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.bulkTimeout
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.GenerateAllInvoicesRequestDto
import online.renlenex.app.data.remote.dto.PublishInvoicesResponseDto
import online.renlenex.app.data.remote.mapHttpError

/**
 * Paths are relative, so the HttpClient must carry the API base URL.
 */
class FeesApi(
    private val client: HttpClient
) {
    /** POST fees/invoices/preview — previews the invoices that would be published for the request. */
    suspend fun previewInvoices(request: GenerateAllInvoicesRequestDto): PublishInvoicesResponseDto {
        val resp = client.post("fees/invoices/preview") {
            setBody(request)
            // Uses the bulk timeout rather than the client default for this request.
            bulkTimeout()
        }
        // Non-2xx responses always throw ApiException and never reach the success-body decode
        // below.
        if (!resp.status.isSuccess()) {
            // An unreadable error body is treated as a missing envelope.
            val envelope = try {
                resp.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            // The envelope may be null here, so the mapping relies on the status code alone.
            throw ApiException(mapHttpError(resp.status.value, envelope))
        }
        return resp.body<PublishInvoicesResponseDto>()
    }
}
