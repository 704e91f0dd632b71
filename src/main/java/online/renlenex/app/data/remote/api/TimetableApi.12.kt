package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.HttpResponse
import online.renlenex.app.data.remote.htmlOrThrow

class TimetableApi(private val client: HttpClient) {

    /** Server-rendered print HTML for the given classes and teachers. */
    suspend fun bulkPrintHtml(classIds: List<Long>, teacherIds: List<Long>): String {
        // Each id list goes as one comma-separated parameter; empty lists are left out.
        val resp: HttpResponse = client.get("timetable/print") {
            // With both lists empty the request carries no query parameters at all; for classIds
            // [3, 7] it sends classIds=3,7.
            if (classIds.isNotEmpty()) parameter("classIds", classIds.joinToString(","))
            if (teacherIds.isNotEmpty()) parameter("teacherIds", teacherIds.joinToString(","))
        }
        return resp.htmlOrThrow()
    }
}
