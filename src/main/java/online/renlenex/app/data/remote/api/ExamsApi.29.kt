package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.mapHttpError
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.BoardPresetDto
import online.renlenex.app.data.remote.dto.SetStudentSubjectsRequestDto
import online.renlenex.app.data.remote.dto.StudentSubjectsDto

/**
 * Paths have no host or leading slash, so they resolve against the client's configured base URL.
 */
class ExamsApi(private val client: HttpClient) {

    suspend fun setStudentSubjects(studentId: Long, request: SetStudentSubjectsRequestDto): StudentSubjectsDto {
        val response = client.put("students/$studentId/subjects") { setBody(request) }
        if (!response.status.isSuccess()) {
            // An unreadable error body still yields an ApiException, just without the envelope.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            // Every non-2xx status ends here. The envelope may be null, so mapHttpError gets only
            // the status code to work from.
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // A success body that fails to deserialize throws Ktor's exception here, not ApiException.
        return response.body()
    }

    suspend fun boardPresets(): List<BoardPresetDto> {
        val response = client.get("board-presets")
        if (!response.status.isSuccess()) {
            // An unreadable error body still yields an ApiException, just without the envelope.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.body()
    }
}
