package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.mapHttpError
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.RidersDto
import online.renlenex.app.data.remote.dto.TransportOverviewDto

class TransportApi(private val client: HttpClient) {

    suspend fun overview(campusId: Long?): TransportOverviewDto {
        val response = client.get("transport/overview") {
            // A null campusId omits the query parameter entirely instead of sending an empty
            // value.
            campusId?.let { parameter("campusId", it) }
        }
        if (!response.status.isSuccess()) {
            // The error body is optional; an unreadable one maps to null.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            // Every non-2xx status throws here, carrying the status code even when no envelope
            // could be read.
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // Only reached on success; a body that fails to decode throws from here, not as
        // ApiException.
        return response.body()
    }

    suspend fun riders(campusId: Long?): RidersDto {
        val response = client.get("transport/riders") {
            // Same campus handling as overview.
            campusId?.let { parameter("campusId", it) }
        }
        if (!response.status.isSuccess()) {
            // The error body is optional; an unreadable one maps to null.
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
