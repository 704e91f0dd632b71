package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.CoverCandidatesDto
import online.renlenex.app.data.remote.dto.CoverDayDto
import online.renlenex.app.data.remote.mapHttpError

/*
 * Fetches cover-day and cover-candidate data over the HTTP client and turns
 * failed responses into ApiException.
 */
class TimetableApi(private val client: HttpClient) {
    /**
     * Throws ApiException for any non-2xx status; otherwise decodes the body as CoverDayDto.
     */
    suspend fun coverDay(teacherId: Long, date: String?): CoverDayDto {
        val resp = client.get("timetable/cover") {
            parameter("teacherId", teacherId)
            // A null date sends no date parameter at all, rather than an empty one.
            if (date != null) parameter("date", date)
        }
        if (!resp.status.isSuccess()) {
            // An unreadable error body is mapped from the status code alone.
            val err = try { resp.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            throw ApiException(mapHttpError(resp.status.value, err))
        }
        // Decoding happens only after the status check, so an error body is never read as a
        // CoverDayDto.
        return resp.body()
    }

    /**
     * Same contract as coverDay, but keyed by timetable entry rather than teacher.
     */
    suspend fun coverCandidates(entryId: Long, date: String?): CoverCandidatesDto {
        val resp = client.get("timetable/cover/free") {
            parameter("entryId", entryId)
            if (date != null) parameter("date", date)
        }
        if (!resp.status.isSuccess()) {
            val err = try { resp.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            throw ApiException(mapHttpError(resp.status.value, err))
        }
        return resp.body()
    }
}
