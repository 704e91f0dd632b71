package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.SaveVehicleRequestDto
import online.renlenex.app.data.remote.dto.VehicleDto
import online.renlenex.app.data.remote.mapHttpError

/**
 * Any non-2xx status becomes an ApiException before the success body is decoded, so callers never
 * receive a partial result.
 */
class TransportApi(private val client: HttpClient) {
    suspend fun vehicles(campusId: Long?): List<VehicleDto> {
        val response = client.get("transport/vehicles") {
            // With a null campusId the parameter is left out entirely rather than sent empty.
            campusId?.let { parameter("campusId", it) }
        }
        if (!response.status.isSuccess()) {
            // An unreadable error body maps to a null envelope
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            // The status code is passed alongside the envelope, so errors can still be mapped when
            // the body was unreadable.
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.body()
    }

    suspend fun createVehicle(request: SaveVehicleRequestDto): VehicleDto {
        val response = client.post("transport/vehicles") { setBody(request) }
        if (!response.status.isSuccess()) {
            // An unreadable error body maps to a null envelope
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
