package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.mapHttpError
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.WeekSlotsDto

// Fetches week slots from the timetable endpoint and turns failed responses into ApiException.
class TimetableApi(private val client: HttpClient) {

    suspend fun slots(campusId: Long?, scheduleId: Long? = null): WeekSlotsDto {
        val response = client.get("timetable/slots") {
            // A null id leaves the parameter off the query entirely, so the server never receives
            // an empty value.
            campusId?.let { parameter("campusId", it) }
            scheduleId?.let { parameter("scheduleId", it) }
        }
        if (!response.status.isSuccess()) {
            // The error body is optional; an unreadable one maps from the status alone.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // Reached only on a 2xx status; a body that fails to parse as WeekSlotsDto propagates
        // uncaught.
        return response.body()
    }

}
