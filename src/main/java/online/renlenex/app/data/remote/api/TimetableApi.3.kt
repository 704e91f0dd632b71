package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.ClassTimetableDto
import online.renlenex.app.data.remote.dto.SetClassScheduleRequestDto
import online.renlenex.app.data.remote.mapHttpError

/**
 * API functions for the schedule-based timetable.
 */
class TimetableApi(private val client: HttpClient) {

    /** `PUT /timetable/classes/{classId}/schedule` — assign or clear the class's timetable. */
    suspend fun setClassSchedule(classId: Long, scheduleId: Long?): ClassTimetableDto {
        val response = client.put("timetable/classes/$classId/schedule") {
            // A null scheduleId clears the class's timetable instead of assigning one.
            setBody(SetClassScheduleRequestDto(scheduleId = scheduleId))
        }
        // Any 2xx status counts as success and its body is decoded as the updated class timetable.
        if (response.status.isSuccess()) return response.body()
        // An unreadable error body still yields an error, just without the envelope.
        val envelope = try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
        // Every non-2xx status throws here; the envelope may be null.
        throw ApiException(mapHttpError(response.status.value, envelope))
    }
}
