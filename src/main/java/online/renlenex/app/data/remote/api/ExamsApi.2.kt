package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess

import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.CreateSubjectRequestDto
import online.renlenex.app.data.remote.dto.SubjectDto
import online.renlenex.app.data.remote.mapHttpError

class ExamsApi(private val client: HttpClient) {

    /**
     * Returns the created subject, or throws ApiException on any non-2xx status.
     */
    suspend fun createSubject(request: CreateSubjectRequestDto): SubjectDto {
        val response = client.post("subjects") { setBody(request) }
        // Check the status before decoding, since a non-2xx body is read as an error envelope, not
        // a SubjectDto.
        if (!response.status.isSuccess()) {
            // An unreadable error body still yields an ApiException, just without the envelope.
            val envelope = try { response.call.body<ApiErrorEnvelope>() } catch (_: Exception) { null }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.call.body<SubjectDto>()
    }
}
