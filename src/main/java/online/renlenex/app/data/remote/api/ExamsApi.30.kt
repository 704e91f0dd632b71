package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.mapHttpError
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.ApplyBoardPresetRequestDto
import online.renlenex.app.data.remote.dto.ApplyBoardPresetResponseDto

class ExamsApi(private val client: HttpClient) {

    /**
     * Posts the request to `board-presets/{code}/apply` and returns the parsed response.
     * A non-success status throws an [ApiException] built from the error envelope, if it
     * could be read.
     */
    suspend fun applyBoardPreset(
        code: String,
        request: ApplyBoardPresetRequestDto,
    ): ApplyBoardPresetResponseDto {
        val response: HttpResponse = client.post("board-presets/$code/apply") {
            setBody(request)
        }
        if (!response.status.isSuccess()) {
            // An empty or non-JSON error body makes this read throw; that is swallowed so the
            // caller still gets an ApiException built from the status code alone.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // Reached only on 2xx, so the success DTO is never parsed from an error body.
        return response.body()
    }
}
