package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.ExamReviewDto
import online.renlenex.app.data.remote.dto.SetSubjectClassesRequestDto
import online.renlenex.app.data.remote.dto.SubjectClassDto
import online.renlenex.app.data.remote.mapHttpError

/**
 * Every call throws ApiException on any non-2xx status and decodes the typed body only on success.
 */
class ExamsApi(private val client: HttpClient) {

    suspend fun setSubjectClasses(subjectId: Long, request: SetSubjectClassesRequestDto): List<SubjectClassDto> {
        val response = client.put("subjects/$subjectId/classes") { setBody(request) }
        if (!response.status.isSuccess()) {
            // An unreadable error body still maps to an ApiException, just without an envelope.
            val envelope = try { response.body<ApiErrorEnvelope>() } catch (_: Exception) { null }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // A success body that fails to decode throws from body() directly, not as an ApiException.
        return response.body()
    }

    // ── Exam review ─────────────────────────────────────────────────────────
    suspend fun review(examId: Long): ExamReviewDto {
        val response = client.get("exams/$examId/review")
        if (!response.status.isSuccess()) {
            // Envelope parsing failures fall back to null here too, so errors always surface as
            // ApiException.
            val envelope = try { response.body<ApiErrorEnvelope>() } catch (_: Exception) { null }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.body()
    }
}
