package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess

import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.mapHttpError
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.GradeScaleDto
import online.renlenex.app.data.remote.dto.SaveGradeScaleRequestDto

/**
 * Exams feature API, including the grading system's grade scales.
 */
class ExamsApi(private val client: HttpClient) {

    /**
     * Posts a new grade scale and returns the server's copy. Any non-2xx status throws
     * ApiException instead of returning.
     */
    suspend fun createGradeScale(request: SaveGradeScaleRequestDto): GradeScaleDto {
        val response = client.post("grade-scales") { setBody(request) }
        if (!response.status.isSuccess()) {
            // An unreadable error body is treated as no envelope.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            // The status code is passed even when the envelope is null.
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // Reached only on 2xx statuses, so the body is read as a GradeScaleDto.
        return response.body()
    }

}
