package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.FreeTeachersDto
import online.renlenex.app.data.remote.dto.TeacherTimetableDto
import online.renlenex.app.data.remote.mapHttpError

class TimetableApi(private val client: HttpClient) {

    /** Current user's timetable. */
    suspend fun myTimetable(): TeacherTimetableDto {
        val response = client.get("me/timetable")
        // Checked before decoding, because a failed response carries an error envelope, not a
        // timetable.
        if (!response.status.isSuccess()) {
            throw ApiException(mapHttpError(response.status.value, response.bodyOrNull()))
        }
        return response.body()
    }

    /**
     * Teachers free in [slotId].
     */
    suspend fun freeTeachers(slotId: Long): FreeTeachersDto {
        val response = client.get("timetable/free-teachers") { parameter("slotId", slotId) }
        if (!response.status.isSuccess()) {
            throw ApiException(mapHttpError(response.status.value, response.bodyOrNull()))
        }
        return response.body()
    }

    /** Error envelope of a failed response, or null when it can't be read. */
    private suspend fun io.ktor.client.statement.HttpResponse.bodyOrNull(): ApiErrorEnvelope? =
        try {
            body<ApiErrorEnvelope>()
        } catch (e: Exception) {
            null
        }
}
