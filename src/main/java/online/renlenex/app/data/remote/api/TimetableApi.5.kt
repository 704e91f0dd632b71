package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess

import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.mapHttpError
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.ClassTimetableDto
import online.renlenex.app.data.remote.dto.SaveClassTimetableRequestDto
import online.renlenex.app.data.remote.dto.TeacherTimetableDto

/**
 * Every call returns the decoded body for a 2xx status and otherwise throws ApiException, built
 * from the status code and any error envelope.
 */
class TimetableApi(
    private val client: HttpClient,
) {

    /** Saves the timetable of a class and returns the timetable the server sends back. */
    suspend fun saveClassTimetable(classId: Long, request: SaveClassTimetableRequestDto): ClassTimetableDto {
        val response = client.put("timetable/classes/$classId") { setBody(request) }
        // Any status outside 200..299, including 3xx, falls through to the error path.
        if (response.status.isSuccess()) return response.body()
        // An unreadable error body still yields an ApiException, just without the envelope.
        val envelope = try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
        // A null envelope means mapHttpError has only the status code to go on.
        throw ApiException(mapHttpError(response.status.value, envelope))
    }

    /** Fetches the timetable of a teacher. */
    suspend fun teacherTimetable(teacherId: Long): TeacherTimetableDto {
        val response = client.get("timetable/teachers/$teacherId")
        if (response.status.isSuccess()) return response.body()
        // An unreadable error body still yields an ApiException, just without the envelope.
        val envelope = try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
        throw ApiException(mapHttpError(response.status.value, envelope))
    }
}
