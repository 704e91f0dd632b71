package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.AssessmentSchemeDto
import online.renlenex.app.data.remote.mapHttpError

class ExamsApi(private val client: HttpClient) {

    // Fetches assessment schemes, optionally filtered by campus, academic year and active state.
    suspend fun assessmentSchemes(campusId: Long?, academicYear: String?, activeOnly: Boolean = false): List<AssessmentSchemeDto> {
        val response = client.get("assessment-schemes") {
            // Null filters add no query parameter at all.
            campusId?.let { parameter("campusId", it) }
            academicYear?.let { parameter("academicYear", it) }
            // When false, activeOnly is left out of the query rather than sent as false.
            if (activeOnly) parameter("activeOnly", true)
        }
        if (!response.status.isSuccess()) {
            // An unreadable error body leaves the mapping to the status code alone.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            // Any non-2xx status throws, even when the envelope is null.
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // The scheme list is decoded only after a success status.
        return response.body()
    }
}
