package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.HttpResponse
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.FeeStructureResponseDto
import online.renlenex.app.data.remote.dto.PageDto
import online.renlenex.app.data.remote.mapHttpError

class FeesApi(private val client: HttpClient) {

    // ─── Fee structures ──────────────────────────────────────────────────

    /** List fee-structure rules, optionally filtered by class / year / campus. */
    suspend fun listStructures(
        classId: Long? = null,
        academicYear: String? = null,
        campusId: Long? = null,
        size: Int = 100,
    ): PageDto<FeeStructureResponseDto> {
        val response: HttpResponse = client.get("fees/structures") {
            // A null filter adds no query parameter at all.
            classId?.let { parameter("classId", it) }
            // A blank year is dropped like null, so the request never carries an empty
            // academicYear filter.
            if (!academicYear.isNullOrBlank()) parameter("academicYear", academicYear)
            campusId?.let { parameter("campusId", it) }
            // Size is always sent (default 100); no page parameter is set, so paging is left to
            // the server.
            parameter("size", size)
        }
        if (!response.status.isSuccess()) {
            // An unreadable error body still yields an ApiException, just without the envelope.
            val envelope: ApiErrorEnvelope? = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // Only reached on a 2xx status; here a malformed body throws rather than being swallowed.
        return response.body()
    }

}
