package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.ReportCardDto
import online.renlenex.app.data.remote.dto.SaveRemarkRequestDto
import online.renlenex.app.data.remote.mapHttpError

class ExamsApi(private val client: HttpClient) {

    /**
     * Fetches a class's report cards as pre-rendered **HTML**.
     * Returns the raw HTML string.
     */
    suspend fun classReportCardsHtml(classId: Long, academicYear: String?): String =
        client.get {
            url("classes/$classId/report-cards/print")
            // A null academicYear leaves the query parameter out instead of sending an empty
            // value.
            academicYear?.let { parameter("academicYear", it) }
        }.bodyAsText()

    /** Saves the remark on a student's report card. */
    suspend fun saveRemark(studentId: Long, academicYear: String?, request: SaveRemarkRequestDto): ReportCardDto {
        val response: HttpResponse = client.put {
            url("students/$studentId/report-card/remark")
            academicYear?.let { parameter("academicYear", it) }
            setBody(request)
        }
        // Status is checked before decoding, since an error body would not parse as a
        // ReportCardDto.
        if (!response.status.isSuccess()) {
            // An error body that cannot be parsed leaves the envelope null.
            val envelope: ApiErrorEnvelope? = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            // The status code is passed even when the envelope is null, so mapHttpError always has
            // the code to map.
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // Reached only on a 2xx status.
        return response.body()
    }

}
