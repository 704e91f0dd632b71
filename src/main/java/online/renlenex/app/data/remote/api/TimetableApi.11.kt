package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.request.get
import online.renlenex.app.data.remote.htmlOrThrow

// Requests that fetch printable timetable HTML for a class, a teacher or the current user.
class TimetableApi(private val client: HttpClient) {
    /**
     * Paths have no leading host, so each request resolves against the base URL configured on the
     * client.
     */
    suspend fun classPrintHtml(classId: Long): String = htmlOrThrow(
        client.get("timetable/classes/$classId/print"))

    suspend fun teacherPrintHtml(teacherId: Long): String = htmlOrThrow(
        client.get("timetable/teachers/$teacherId/print"))

    /**
     * Takes no id because the path itself names the current user's timetable.
     */
    suspend fun myPrintHtml(): String = htmlOrThrow(client.get("me/timetable/print"))
}
