package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.bulkTimeout
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.CancelRunRequestDto
import online.renlenex.app.data.remote.dto.CancelRunResponseDto
import online.renlenex.app.data.remote.mapHttpError

class FeesApi(private val client: HttpClient) {

    /**
     * Posts the cancel-run request to the preview endpoint; any non-2xx status is thrown as
     * ApiException instead of returned.
     */
    suspend fun cancelRunPreview(request: CancelRunRequestDto): CancelRunResponseDto {
        val response = client.post("fees/invoices/cancel-run/preview") {
            setBody(request)
            bulkTimeout()
        }
        if (!response.status.isSuccess()) {
            // The error body may not be a valid envelope; fall back to null.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            // The status code is always passed, so mapping still happens when the envelope is
            // null.
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // Only success responses reach this parse.
        return response.body()
    }

}
