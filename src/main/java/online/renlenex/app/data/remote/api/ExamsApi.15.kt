package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.isSuccess

import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.ExamCandidatesDto
import online.renlenex.app.data.remote.dto.SeedCandidatesRequestDto
import online.renlenex.app.data.remote.mapHttpError

/**
 * Thin client over the backend `/exams` API.
 */
class ExamsApi(private val client: HttpClient) {

    /**
     * `POST /exams/{examId}/candidates/seed` — seeds the exam's candidates from [request].
     * Any non-2xx → [ApiException].
     */
    suspend fun seedCandidates(examId: Long, request: SeedCandidatesRequestDto): ExamCandidatesDto {
        val response: HttpResponse = client.post("exams/$examId/candidates/seed") { setBody(request) }
        // isSuccess covers 200–299 only, so any other status, including a redirect the client did
        // not follow, ends in ApiException.
        if (!response.status.isSuccess()) {
            // The error body is optional; an unreadable one maps to a null envelope.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            // The status code is passed even when the envelope is null, so mapHttpError always
            // gets the status.
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // The body is read as ExamCandidatesDto only after the 2xx check.
        return response.body()
    }
}
