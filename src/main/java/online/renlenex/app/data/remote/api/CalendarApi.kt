/*
 * Wraps the school calendar endpoints as suspend calls on a shared Ktor HttpClient. It reads the
 * aggregated calendar, weekly offs and individual days, and saves weekly offs, saves a day or
 * deletes one. Each call builds its request on a relative path, adds only the non-null filters as
 * query parameters, and passes the response to bodyOrThrow to get the DTO.
 */
package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess

import online.renlenex.app.data.remote.bodyOrThrow
import online.renlenex.app.data.remote.dto.CalendarDayDto
import online.renlenex.app.data.remote.dto.CalendarDaysDto
import online.renlenex.app.data.remote.dto.SaveCalendarDayRequestDto
import online.renlenex.app.data.remote.dto.SaveWeeklyOffsRequestDto
import online.renlenex.app.data.remote.dto.SchoolCalendarDto
import online.renlenex.app.data.remote.dto.WeeklyOffsDto

class CalendarApi(private val client: HttpClient) {

    /** GET /calendar — the aggregated school calendar. */
    suspend fun calendar(
        campusId: Long?,
        from: String?,
        to: String?,
    ): SchoolCalendarDto = client.get("calendar") {
        // A null filter is left out of the query string rather than sent empty, so the server sees
        // only the filters the caller supplied.
        campusId?.let { parameter("campusId", it) }
        from?.let { parameter("from", it) }
        to?.let { parameter("to", it) }
    }.bodyOrThrow()

    /** GET /calendar/weekly-offs */
    suspend fun weeklyOffs(campusId: Long?): WeeklyOffsDto = client.get("calendar/weekly-offs") {
        campusId?.let { parameter("campusId", it) }
    }.bodyOrThrow()

    /** PUT /calendar/weekly-offs */
    suspend fun saveWeeklyOffs(request: SaveWeeklyOffsRequestDto): WeeklyOffsDto =
        client.put("calendar/weekly-offs") {
            // The DTO is passed as it is, and the client's own configuration decides how it is
            // encoded.
            setBody(request)
        }.bodyOrThrow()

    /** GET /calendar/days */
    suspend fun days(campusId: Long?, from: String?, to: String?): CalendarDaysDto =
        client.get("calendar/days") {
            campusId?.let { parameter("campusId", it) }
            from?.let { parameter("from", it) }
            to?.let { parameter("to", it) }
        }.bodyOrThrow()

    /** POST /calendar/days */
    suspend fun saveDay(request: SaveCalendarDayRequestDto): CalendarDayDto =
        client.post("calendar/days") {
            setBody(request)
        }.bodyOrThrow()

    /** DELETE /calendar/days/{id} — any success status ends here, otherwise the error is thrown. */
    suspend fun deleteDay(id: Long) {
        val response = client.delete("calendar/days/$id")
        // Any 2xx status returns without reading a body, so an empty delete response is never
        // decoded.
        if (response.status.isSuccess()) return
        // This line is reached only for a non-success status. The call is made for bodyOrThrow's
        // handling of that response, and its Unit result is discarded.
        response.bodyOrThrow<Unit>()
    }
}
