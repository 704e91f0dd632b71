package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText

// Fetches printable HTML pages (a report card and an exam result) for a student.
class ParentApi(private val client: HttpClient) {
    /**
     * The path is relative, so the host must come from the client's base URL settings.
     */
    suspend fun reportCardHtml(studentId: Long): String =
        client.get("parent/children/$studentId/report-card/print").bodyAsText()

    /**
     * Returns the raw HTML text without parsing it.
     */
    suspend fun resultHtml(studentId: Long, examId: Long): String =
        client.get("parent/children/$studentId/results/$examId/print").bodyAsText()
}
