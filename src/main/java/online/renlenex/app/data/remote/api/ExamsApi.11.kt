package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.patch
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.ExamDto
import online.renlenex.app.data.remote.dto.UpdateExamRequestDto
import online.renlenex.app.data.remote.mapHttpError

// Suspending calls that update and delete a single exam over HTTP, and
// turn a failed response into an ApiException.
class ExamsApi(private val client: HttpClient) {

    /** PATCH exams/{examId} */
    suspend fun updateExam(examId: Long, request: UpdateExamRequestDto): ExamDto {
        val r = client.patch("exams/$examId") { setBody(request) }
        // Only 2xx statuses count as success; 3xx and above go through mapHttpError.
        if (!r.status.isSuccess()) {
            // An unreadable error body still yields an ApiException, without an envelope.
            val env = try { r.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            throw ApiException(mapHttpError(r.status.value, env))
        }
        // A 2xx reply whose body does not parse as ExamDto throws the deserialization error from
        // body(), not an ApiException.
        return r.body()
    }

    /** DELETE exams/{examId} */
    suspend fun deleteExam(examId: Long) {
        val r = client.delete("exams/$examId")
        if (!r.status.isSuccess()) {
            val env = try { r.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            throw ApiException(mapHttpError(r.status.value, env))
        }
        // Reading as Unit consumes the reply without parsing any content.
        r.body<Unit>()
    }

}
