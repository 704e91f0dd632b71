package online.renlenex.app.data.remote.api

import androidx.compose.runtime.internal.StabilityInferred
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.mapHttpError
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.ExamDto

@StabilityInferred(parameters = 0)
class ExamsApi(private val client: HttpClient) {

    /**
     * Lists exams, optionally filtered by campus and academic year.
     */
    suspend fun exams(campusId: Long?, academicYear: String?): List<ExamDto> {
        val response = client.get("exams") {
            // A null filter adds no query parameter at all, so the server applies no filter for it
            // instead of receiving an empty value.
            campusId?.let { parameter("campusId", it) }
            academicYear?.let { parameter("academicYear", it) }
        }
        if (!response.status.isSuccess()) {
            // The error body is optional; an unreadable one maps from the status alone.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // Reached only on a 2xx status, so an error payload is never parsed as a list of exams.
        return response.body()
    }

    suspend fun exam(examId: Long): ExamDto {
        val response = client.get("exams/$examId")
        if (!response.status.isSuccess()) {
            // As in the list call, a missing or malformed error body leaves only the status code
            // for mapping.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.body()
    }

}
