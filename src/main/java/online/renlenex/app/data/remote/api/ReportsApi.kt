/*
 * Exposes the report endpoints as suspend functions over one shared Ktor HttpClient. Each function
 * builds a GET request with query parameters, skipping any nullable argument that is null. The
 * response then goes to bodyOrThrow to be read as a typed DTO, or to htmlOrThrow to be read as
 * text.
 */
package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.parameter

import online.renlenex.app.data.remote.bodyOrThrow
import online.renlenex.app.data.remote.dto.DashboardReportDto
import online.renlenex.app.data.remote.dto.FeeCollectionReportDto
import online.renlenex.app.data.remote.dto.NonPayerReportDto
import online.renlenex.app.data.remote.dto.SummaryDto
import online.renlenex.app.data.remote.dto.TeacherSummaryDto
import online.renlenex.app.data.remote.htmlOrThrow

class ReportsApi(private val client: HttpClient) {

    suspend fun summary(campusId: Long?): SummaryDto = client.get("reports/summary") {
        // A null campusId leaves the parameter out entirely rather than sending an empty value.
        campusId?.let { parameter("campusId", it) }
    }.bodyOrThrow()

    suspend fun teacherSummary(): TeacherSummaryDto = client.get("reports/teacher-summary").bodyOrThrow()

    suspend fun dashboard(campusId: Long?): DashboardReportDto = client.get("reports/dashboard") {
        campusId?.let { parameter("campusId", it) }
    }.bodyOrThrow()

    suspend fun nonPayers(
        campusId: Long?,
        classId: Long?,
        sort: String?,
        page: Int,
        size: Int,
    ): NonPayerReportDto = client.get("reports/non-payers") {
        campusId?.let { parameter("campusId", it) }
        classId?.let { parameter("classId", it) }
        sort?.let { parameter("sort", it) }
        // page and size are always sent, unlike the optional filters; for example nonPayers(null,
        // 5, null, 0, 20) sends classId=5, page=0 and size=20.
        parameter("page", page)
        parameter("size", size)
    }.bodyOrThrow()

    suspend fun feeCollection(from: String?, to: String?, size: Int, campusId: Long?): FeeCollectionReportDto = client.get("reports/fee-collection") {
        from?.let { parameter("from", it) }
        to?.let { parameter("to", it) }
        parameter("size", size)
        campusId?.let { parameter("campusId", it) }
    }.bodyOrThrow()

    /**
     * Uses the same endpoint and parameters as feeCollection plus format=csv, and returns the
     * response as raw text through htmlOrThrow.
     */
    suspend fun feeCollectionCsv(from: String?, to: String?, size: Int, campusId: Long?): String =
        client.get("reports/fee-collection") {
        from?.let { parameter("from", it) }
        to?.let { parameter("to", it) }
        parameter("size", size)
        parameter("format", "csv")
        campusId?.let { parameter("campusId", it) }
    }.htmlOrThrow()

    /**
     * date is required and passed through as given, with no format check here.
     */
    suspend fun dayBookHtml(date: String, campusId: Long?): String = client.get("reports/day-book") {
        parameter("date", date)
        campusId?.let { parameter("campusId", it) }
    }.htmlOrThrow()
}
