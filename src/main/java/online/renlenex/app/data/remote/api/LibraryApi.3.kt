package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.mapHttpError
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.LibraryBookSummaryDto
import online.renlenex.app.data.remote.dto.PageDto

class LibraryApi(private val client: HttpClient) {

    // ── Books ────────────────────────────────────────────────────────────────

    //take query and send that towards http call
    suspend fun books(
        campusId: Long?,
        q: String?,
        availableOnly: Boolean,
        page: Int,
        size: Int,
    ): PageDto<LibraryBookSummaryDto> {
        val response = client.get("library/books") {
            // A null campus leaves the parameter off.
            campusId?.let { parameter("campusId", it) }
            // A blank query is left out entirely; a non-blank one is sent trimmed, so "  x " goes
            // as "x".
            q?.takeIf { it.isNotBlank() }?.let { parameter("q", it.trim()) }
            // The available flag is sent only when true; false leaves it off rather than sending
            // false.
            if (availableOnly) parameter("available", true)
            parameter("page", page)
            parameter("size", size)
        }
        if (!response.status.isSuccess()) {
            // An unreadable error body still maps to an error by status code alone
            val err = try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            throw ApiException(mapHttpError(response.status.value, err))
        }
        return response.body()
    }

}
