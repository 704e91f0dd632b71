package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.mapHttpError
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.MarkSheetDto
import online.renlenex.app.data.remote.dto.StudentResultsDto

class ExamsApi(private val client: HttpClient) {
    /** GET students/{studentId}/exams/{examId}/marksheet; a failed status is mapped to an [ApiException]. */
    suspend fun markSheet(studentId: Long, examId: Long): MarkSheetDto {
        val r = client.get("students/$studentId/exams/$examId/marksheet")
        if (!r.status.isSuccess())
            // The error body is optional; if it cannot be parsed as an ApiErrorEnvelope, null is
            // passed so the status code alone decides the error.
            throw ApiException(mapHttpError(r.status.value, try { r.body<ApiErrorEnvelope>() } catch (e: Exception) { null }))
        // A body that fails to deserialize here propagates as is, not as an ApiException.
        return r.body()
    }

    /** GET students/{studentId}/results; a failed status is mapped to an [ApiException]. */
    suspend fun results(studentId: Long): StudentResultsDto {
        val r = client.get("students/$studentId/results")
        if (!r.status.isSuccess())
            // Same fallback: an unreadable error body becomes null.
            throw ApiException(mapHttpError(r.status.value, try { r.body<ApiErrorEnvelope>() } catch (e: Exception) { null }))
        return r.body()
    }

}
