package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.mapHttpError
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.MarkStudentLeftRequestDto
import online.renlenex.app.data.remote.dto.MarkStudentLeftResponseDto

class StudentsApi(private val client: HttpClient) {

    /**
     * Posts the request for the given student id; any non-2xx status throws ApiException instead
     * of returning.
     */
    suspend fun markLeft(id: Long, request: MarkStudentLeftRequestDto): MarkStudentLeftResponseDto {
        val response = client.post("students/$id/mark-left") { setBody(request) }
        if (!response.status.isSuccess()) {
            // The error envelope is optional; an unreadable body maps to null.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // Decoding happens only after the status check, so an error body is never read as the
        // response type.
        return response.body()
    }
}
