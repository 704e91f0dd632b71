package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.isSuccess

import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.mapHttpError
import online.renlenex.app.data.remote.dto.AddCandidateRequestDto
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.ExamCandidatesDto

/**
 * Both calls fail the same way: a non-2xx status becomes an ApiException built from the status
 * code and the parsed error envelope, or null when that can't be read.
 */
class ExamsApi(private val client: HttpClient) {

    suspend fun addCandidate(examId: Long, request: AddCandidateRequestDto): ExamCandidatesDto {
        val response: HttpResponse = client.post("exams/$examId/candidates") { setBody(request) }
        // Only 2xx statuses pass, so a failed add throws rather than returning a body.
        if (!response.status.isSuccess()) {
            // An unreadable error body is treated as a missing envelope
            val envelope = try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.body()
    }

    suspend fun removeCandidate(examId: Long, candidateId: Long) {
        val response: HttpResponse = client.delete("exams/$examId/candidates/$candidateId")
        if (!response.status.isSuccess()) {
            // An unreadable error body is treated as a missing envelope
            val envelope = try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // A 2xx reply returns nothing to the caller.
        response.body<Unit>()
    }
}
