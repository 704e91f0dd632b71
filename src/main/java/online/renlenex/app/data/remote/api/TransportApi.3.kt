package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.SaveVehicleRequestDto
import online.renlenex.app.data.remote.dto.VehicleDto
import online.renlenex.app.data.remote.mapHttpError

class TransportApi(
    private val client: HttpClient,
) {

    suspend fun updateVehicle(id: Long, request: SaveVehicleRequestDto): VehicleDto {
        val resp = client.put("transport/vehicles/$id") { setBody(request) }
        // Any status outside 2xx becomes an ApiException, so callers never receive a vehicle from
        // a failed update.
        if (!resp.status.isSuccess()) {
            // An unreadable error body is mapped from the status code alone.
            val env = try { resp.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            throw ApiException(mapHttpError(resp.status.value, env))
        }
        // Decoded only after the status check, so an error body is never parsed as a vehicle.
        return resp.body<VehicleDto>()
    }

    suspend fun deleteVehicle(id: Long) {
        noContent { client.delete("transport/vehicles/$id") }
    }
}
