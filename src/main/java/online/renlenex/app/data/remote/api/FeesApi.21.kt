package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText

class FeesApi(private val client: HttpClient) {

    /** Printable class dues HTML. */
    suspend fun classDuesHtml(classId: Long, campusId: Long?): String = client.get("fees/dues/print") {
        parameter("classId", classId)
        // A null campusId leaves the parameter out of the query entirely.
        campusId?.let { parameter("campusId", it) }
    }.bodyAsText()

    /** Printable class invoice list HTML for the selected period. */
    suspend fun classInvoicesHtml(classId: Long, periodLabel: String, academicYear: String?, campusId: Long?): String = client.get("fees/invoices/print") {
        parameter("classId", classId)
        parameter("periodLabel", periodLabel)
        // A null or blank academicYear sends no parameter at all, so an empty value never reaches
        // the server.
        academicYear?.takeIf { it.isNotBlank() }?.let { parameter("academicYear", it) }
        campusId?.let { parameter("campusId", it) }
    }.bodyAsText()
}
