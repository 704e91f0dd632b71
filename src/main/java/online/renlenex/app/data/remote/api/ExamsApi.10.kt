package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess

import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.mapHttpError
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.CreateExamRequestDto
import online.renlenex.app.data.remote.dto.ExamDto

class ExamsApi(private val client: HttpClient) {

    // Posts the request and returns the parsed exam, or throws an ApiException built from the error body.
    suspend fun createExam(request: CreateExamRequestDto): ExamDto {
        val response = client.post("exams") {
            setBody(request)
        }
        // Only 2xx statuses count as success; any other code, including a redirect the client did
        // not follow, takes the error path.
        if (response.status.isSuccess()) {
            // A success body that fails to parse throws the deserialization error directly, not an
            // ApiException.
            return response.body<ExamDto>()
        } else {
            // An unreadable error body still yields an ApiException, just without the envelope.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (_: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
    }
}
