package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.statement.HttpResponse
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.ExamSubjectsDto
import online.renlenex.app.data.remote.mapHttpError

class ExamsApi(private val client: HttpClient) {

    /**
     * Subjects for exam × class (GET exams/{examId}/classes/{classId}/subjects).
     * A failed response becomes an [ApiException]; its error envelope is used when it can be read.
     */
    suspend fun papers(examId: Long, classId: Long): ExamSubjectsDto {
        val r: HttpResponse = client.get("exams/$examId/classes/$classId/subjects")
        if (!r.status.isSuccess()) {
            // An error body that cannot be parsed becomes null, so the status code alone still
            // yields an ApiException instead of a deserialization error.
            val env = try {
                r.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(r.status.value, env))
        }
        // Reached only for 2xx statuses.
        return r.body()
    }
}
