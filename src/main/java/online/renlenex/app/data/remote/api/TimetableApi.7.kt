package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.HttpResponse
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.CoverNeededListDto
import online.renlenex.app.data.remote.dto.TimetableCoverageDto
import online.renlenex.app.data.remote.mapHttpError

// A failed response becomes an ApiException; the error envelope is read
// when the body can be parsed, otherwise it is left null.
class TimetableApi(private val client: HttpClient) {

    suspend fun coverage(campusId: Long? = null): TimetableCoverageDto {
        val response = client.get("timetable/coverage") {
            // A null campusId leaves the query parameter out entirely rather than sending an empty
            // value.
            if (campusId != null) parameter("campusId", campusId)
        }
        if (!response.status.isSuccess()) {
            // A non-JSON error body must not hide the HTTP failure, so any parse exception gives a
            // null envelope and the status code still reaches mapHttpError.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(
                mapHttpError(
                    response.status.value,
                    envelope,
                ),
            )
        }
        // The DTO is parsed only on a 2xx response, so a failed call never shows up as a parse
        // error.
        return response.body()
    }

    suspend fun coverNeeded(date: String? = null, campusId: Long? = null): CoverNeededListDto {
        val response = client.get("timetable/cover/needed") {
            // Each null filter is left out of the query, so with both null the request has no
            // parameters.
            if (date != null) parameter("date", date)
            if (campusId != null) parameter("campusId", campusId)
        }
        if (!response.status.isSuccess()) {
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(
                mapHttpError(
                    response.status.value,
                    envelope,
                ),
            )
        }
        return response.body()
    }
}
