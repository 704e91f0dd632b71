package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess

import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.mapHttpError
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.StoreIssuePreviewDto
import online.renlenex.app.data.remote.dto.StoreIssuePreviewRequestDto

/**
 * Store API.
 *
 * Non-success responses are turned into [ApiException] via the shared [mapHttpError],
 * using the server's error envelope when it can be read.
 */
class StoreApi(private val client: HttpClient) {

    /** `POST /store/issue/preview`. */
    suspend fun issuePreview(request: StoreIssuePreviewRequestDto): StoreIssuePreviewDto {
        val response = client.post("store/issue/preview") { setBody(request) }
        // Any status outside 200–299 takes the error path, so only success bodies reach the decode
        // below.
        if (!response.status.isSuccess()) {
            // An unreadable error body still maps by status code alone.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            // The raw status code always goes along, so the mapping still works when the envelope
            // is null.
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // Decoding runs only after the status check, so an error body is never parsed as a
        // preview.
        return response.body()
    }
}
