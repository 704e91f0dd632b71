package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.isSuccess

import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.mapHttpError
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.ExamSettingDto
import online.renlenex.app.data.remote.dto.SaveExamSettingRequestDto

class ExamsApi(private val client: HttpClient) {

    suspend fun saveExamSettings(campusId: Long?, request: SaveExamSettingRequestDto): ExamSettingDto {
        // Kept as a raw HttpResponse so the status is checked before the body is read as
        // ExamSettingDto.
        val response: HttpResponse = client.put("exam-settings") {
            // A null campusId leaves the query parameter out entirely rather than sending an empty
            // value.
            campusId?.let { parameter("campusId", it) }
            setBody(request)
        }
        if (!response.status.isSuccess()) {
            // An unreadable error body still yields an ApiException, just without the envelope.
            val env = try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            // The status code and the envelope, or null, together decide the thrown error.
            throw ApiException(mapHttpError(response.status.value, env))
        }
        return response.body()
    }

    /** Fetches the server-rendered marks-sheet HTML. */
    suspend fun markSheetHtml(studentId: Long, examId: Long): String =
        client.get("students/$studentId/exams/$examId/marksheet/print").bodyAsText()
}
