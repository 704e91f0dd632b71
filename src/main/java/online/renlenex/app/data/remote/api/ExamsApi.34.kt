package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.bodyAsText
import io.ktor.http.isSuccess

import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.mapHttpError
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.ReportCardDto

// Report card calls: fetch a student's report card as a DTO or as printable HTML.
class ExamsApi(private val client: HttpClient) {
    // ─── Report Card ──────────────────────────────────────────────────────────

    /**
     * Fetches the structured report card DTO for a student.
     * Throws [ApiException] on HTTP errors.
     */
    suspend fun reportCard(studentId: Long, academicYear: String?): ReportCardDto {
        val response = client.get("students/$studentId/report-card") {
            // A null year adds no academicYear parameter at all, while an empty string is still
            // sent as a value.
            if (academicYear != null) parameter("academicYear", academicYear)
        }
        if (!response.status.isSuccess()) {
            // The error body is optional; an unreadable one maps to a null envelope.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            // The status code reaches mapHttpError even when the envelope is null, so every
            // non-2xx status throws.
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // Parsed only after the status check, so an error body is never read as a report card.
        return response.body<ReportCardDto>()
    }

    /**
     * Fetches the rendered HTML report card for a student.
     */
    suspend fun reportCardHtml(studentId: Long, academicYear: String?): String {
        val response = client.get("students/$studentId/report-card/print") {
            // Same year rule as reportCard: null omits the parameter.
            if (academicYear != null) parameter("academicYear", academicYear)
        }
        return response.bodyAsText()
    }
}
