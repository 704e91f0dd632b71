package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.mapHttpError
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.MarksRosterDto

class ExamsApi(private val client: HttpClient) {

    /** GET /exams/{examId}/classes/{classId}/marks — the marks roster. */
    suspend fun marks(examId: Long, classId: Long): MarksRosterDto {
        val response = client.get("exams/$examId/classes/$classId/marks")
        // Check the status before reading the body, so an error payload is never decoded as a
        // MarksRosterDto.
        if (!response.status.isSuccess()) {
            // An unreadable error body still maps to an error, just without an envelope.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // Reached only on a 2xx status, so callers get a roster or an ApiException, never null.
        return response.body()
    }
}
