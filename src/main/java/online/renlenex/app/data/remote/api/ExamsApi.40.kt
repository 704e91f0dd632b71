package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.statement.HttpResponse
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.ExamReviewDto
import online.renlenex.app.data.remote.mapHttpError

class ExamsApi(private val client: HttpClient) {

    /**
     * POST /exams/{examId}/classes/{classId}/subjects/{subjectId}/submit.
     * Returns the review view from the response body; a non-success status is thrown as an
     * [ApiException] built from the error envelope, if one could be read.
     */
    suspend fun submitPaper(examId: Long, classId: Long, subjectId: Long): ExamReviewDto {
        val response: HttpResponse =
            client.post("exams/$examId/classes/$classId/subjects/$subjectId/submit")
        return if (response.status.isSuccess()) {
            // A malformed success body is not caught here; its exception reaches the caller.
            response.body<ExamReviewDto>()
        } else {
            // Reading the error body is best-effort. An empty or non-envelope body gives null, so
            // the status code alone shapes the ApiException and a parse failure never replaces it.
            val env = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, env))
        }
    }

}
