package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.RouteDetailDto
import online.renlenex.app.data.remote.dto.SaveStopsRequestDto
import online.renlenex.app.data.remote.mapHttpError

class TransportApi(private val client: HttpClient) {
    /**
     * Replaces a route's full stop list in one call: `PUT transport/routes/{id}/stops`.
     * A non-success status is turned into an [ApiException]; an error body that cannot be
     * decoded is treated as absent.
     */
    suspend fun saveStops(routeId: Long, request: SaveStopsRequestDto): RouteDetailDto {
        val response = client.put("transport/routes/$routeId/stops") { setBody(request) }
        if (!response.status.isSuccess()) {
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // Only reached on a 2xx status, so an error payload is never decoded as a route.
        return response.body()
    }
}
