package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.SubjectClassDto
import online.renlenex.app.data.remote.mapHttpError

class ExamsApi(private val client: HttpClient) {

    /**
     * GET /exams/{examId}/classes/{classId}/marksheets/print, returned as the
     * raw response text.
     */
    suspend fun classMarkSheetsHtml(examId: Long, classId: Long): String {
        return client.get("exams/$examId/classes/$classId/marksheets/print").bodyAsText()
    }

    /**
     * GET /subjects/{id}/classes. A non-success status is turned into an
     * [ApiException], using the error envelope when one can be read.
     */
    suspend fun subjectClasses(subjectId: Long): List<SubjectClassDto> {
        val response = client.get("subjects/$subjectId/classes")
        // Only success bodies are read as the list; every other status throws.
        return if (response.status.isSuccess()) {
            response.body<List<SubjectClassDto>>()
        } else {
            // If the error body can't be read as an envelope, err is null, so mapHttpError still
            // gets the status code and a parsing failure never replaces the ApiException.
            val err = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, err))
        }
    }
}
