package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.CoverSheetDto
import online.renlenex.app.data.remote.htmlOrThrow
import online.renlenex.app.data.remote.mapHttpError

class TimetableApi(private val client: HttpClient) {

    /** GET timetable/cover/day */
    suspend fun coverSheet(date: String?, campusId: Long?): CoverSheetDto {
        val resp = client.get("timetable/cover/day") {
            // A null date or campusId is left out of the query entirely rather than sent as an
            // empty value.
            if (date != null) parameter("date", date)
            if (campusId != null) parameter("campusId", campusId)
        }
        if (!resp.status.isSuccess()) {
            // An unreadable error body still yields an ApiException, just without the envelope.
            val envelope = try {
                resp.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(resp.status.value, envelope))
        }
        // Reached only for 2xx statuses; a body that fails to deserialize throws from here
        // unmapped, not as ApiException.
        return resp.body()
    }

    /** GET timetable/cover/print, returned as HTML text. */
    suspend fun coverPrintHtml(date: String?, campusId: Long?): String {
        val resp = client.get("timetable/cover/print") {
            // Same optional query parameters as coverSheet.
            if (date != null) parameter("date", date)
            if (campusId != null) parameter("campusId", campusId)
        }
        return resp.htmlOrThrow()
    }
}
