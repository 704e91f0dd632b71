package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.http.isSuccess

import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.LibrarySettingsDto
import online.renlenex.app.data.remote.dto.LibrarySummaryDto
import online.renlenex.app.data.remote.mapHttpError

/**
 * Both calls turn a failed status into ApiException from the status code plus an optional error
 * envelope.
 */
class LibraryApi(private val client: HttpClient) {

    suspend fun summary(campusId: Long? = null): LibrarySummaryDto {
        val response = client.get("library/summary") {
            // A null campusId omits the query parameter entirely rather than sending an empty
            // value, so the request is unscoped.
            campusId?.let { parameter("campusId", it) }
        }
        // Any status outside 200–299 throws before the DTO is read, so callers never get a result
        // built from an error body.
        if (!response.status.isSuccess()) {
            // An unreadable error body still yields an ApiException, just without the envelope.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.body()
    }

    suspend fun settings(campusId: Long? = null): LibrarySettingsDto {
        val response = client.get("library/settings") {
            campusId?.let { parameter("campusId", it) }
        }
        if (!response.status.isSuccess()) {
            // An unreadable error body still yields an ApiException, just without the envelope.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.body()
    }
}
