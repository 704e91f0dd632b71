package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.SubjectDto
import online.renlenex.app.data.remote.mapHttpError

class ExamsApi(private val client: HttpClient) {

    /** GET subjects */
    suspend fun subjects(campusId: Long?, activeOnly: Boolean = false): List<SubjectDto> {
        val response = client.get("subjects") {
            // A null campusId omits the parameter instead of sending an empty value.
            campusId?.let { parameter("campusId", it) }
            // activeOnly is sent only when true; false leaves it out of the query.
            if (activeOnly) parameter("activeOnly", true)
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
        // Only 2xx responses reach this decode.
        return response.body()
    }
}
