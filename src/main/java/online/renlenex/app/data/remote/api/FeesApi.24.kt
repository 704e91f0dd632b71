package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.url
import io.ktor.client.call.body
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.mapHttpError
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.OptionalServiceResponseDto

class FeesApi(private val client: HttpClient) {

    /** GET optional-services: the optional services, filtered by campus when [campusId] is given. */
    suspend fun services(campusId: Long?): List<OptionalServiceResponseDto> {
        val response = client.get {
            url("optional-services")
            // When campusId is null the parameter is left out entirely, so the request carries no
            // campus filter.
            if (campusId != null) parameter("campusId", campusId)
        }
        if (!response.status.isSuccess()) {
            // An unreadable error body still yields an error mapped from the status code.
            val error = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, error))
        }
        // Reached only on a success status, so an error body is never decoded as a service list.
        return response.body()
    }

}
