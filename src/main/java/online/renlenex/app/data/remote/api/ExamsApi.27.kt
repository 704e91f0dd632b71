package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.mapHttpError
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.FinalizeResultRequestDto
import online.renlenex.app.data.remote.dto.FinalizedResultDto

/**
 * Both calls return a DTO only for 2xx statuses; any other status throws ApiException built from
 * the status code and the parsed envelope, or null when none parses.
 */
class ExamsApi(private val client: HttpClient) {

    /** [get] result-runs/{id} — an already-finalized run. */
    suspend fun resultRun(id: Long): FinalizedResultDto {
        val response = client.get("result-runs/$id")
        if (!response.status.isSuccess()) {
            // An unreadable error body still yields an ApiException, just without an envelope.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // Decoding runs only after the status check, so an error body is never parsed as a
        // FinalizedResultDto; a malformed success body still throws here.
        return response.body<FinalizedResultDto>()
    }

    /**
     * [post] result-runs — finalizes a result.
     * Returns the finalized result.
     */
    suspend fun finalizeResult(request: FinalizeResultRequestDto): FinalizedResultDto {
        val response = client.post("result-runs") {
            setBody(request)
        }
        if (!response.status.isSuccess()) {
            // An unreadable error body still yields an ApiException, just without an envelope.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.body<FinalizedResultDto>()
    }

}
