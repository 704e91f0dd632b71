package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.BellScheduleDto
import online.renlenex.app.data.remote.dto.SaveScheduleRequestDto
import online.renlenex.app.data.remote.mapHttpError

class TimetableApi(private val client: HttpClient) {

    /**
     * `PUT timetable/schedules` with [request] as the body. A non-success
     * status throws [ApiException], built from the error envelope when one
     * can be read.
     */
    suspend fun saveSchedule(request: SaveScheduleRequestDto): BellScheduleDto {
        val response = client.put("timetable/schedules") {
            setBody(request)
        }
        if (!response.status.isSuccess()) {
            // An unreadable error body is not fatal; the status alone is mapped then.
            val envelope = try {
                // Any exception while reading the body, including a parse failure, leaves the
                // envelope null.
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // Only reached on a 2xx status. A body that cannot be read as BellScheduleDto throws here
        // and is not caught, unlike the error envelope above.
        return response.body()
    }
}
