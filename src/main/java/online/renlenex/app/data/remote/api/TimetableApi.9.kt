package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess

import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.AssignCoverRequestDto
import online.renlenex.app.data.remote.dto.CoverDayDto
import online.renlenex.app.data.remote.mapHttpError

// Each call posts or deletes over the client, returns the cover day on success,
// and otherwise maps the HTTP error envelope into an ApiException.
class TimetableApi(private val client: HttpClient) {
    /** POST /timetable/cover */
    suspend fun assignCover(request: AssignCoverRequestDto): CoverDayDto {
        val response = client.post("timetable/cover") {
            setBody(request)
        }
        // Only 200–299 count as success, so any other status, including an unfollowed 3xx, becomes
        // an ApiException.
        if (!response.status.isSuccess()) {
            // An unreadable error body maps from the status code alone.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // A 2xx response whose body does not decode throws the decoding exception directly, not an
        // ApiException.
        return response.body<CoverDayDto>()
    }

    /** DELETE /timetable/cover/{id} */
    suspend fun removeCover(id: Long): CoverDayDto {
        // A Long id renders as plain digits, with a leading minus if negative, so the path needs
        // no escaping.
        val response = client.delete("timetable/cover/$id")
        if (!response.status.isSuccess()) {
            // An unreadable error body maps from the status code alone.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.body<CoverDayDto>()
    }
}
