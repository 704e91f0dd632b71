package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.mapHttpError
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.StudentDetailDto
import online.renlenex.app.data.remote.dto.UpdateStudentRequestDto

class StudentsApi(private val client: HttpClient) {

    /** Update one student by id. */
    suspend fun update(id: Long, request: UpdateStudentRequestDto): StudentDetailDto {
        val response = client.put("students/$id") { setBody(request) }
        // Any status outside 200–299 throws before parsing, so callers never receive a
        // StudentDetailDto built from an error response.
        if (!response.status.isSuccess()) {
            // An unreadable error body still yields an ApiException, just without an envelope.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            // mapHttpError gets the numeric status code and an envelope that may be null.
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.body()
    }

}
