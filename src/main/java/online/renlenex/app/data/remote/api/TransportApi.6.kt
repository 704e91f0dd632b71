package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.RouteDetailDto
import online.renlenex.app.data.remote.dto.SaveRouteRequestDto
import online.renlenex.app.data.remote.mapHttpError

/**
 * Each call returns the decoded route only on a 2xx status and throws ApiException for any other
 * status.
 */
class TransportApi(private val client: HttpClient) {
    suspend fun createRoute(request: SaveRouteRequestDto): RouteDetailDto {
        val response = client.post("transport/routes") { setBody(request) }
        if (!response.status.isSuccess()) {
            // An unreadable error body still maps to an error, just without the envelope
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            // The numeric status is passed even when the envelope is null, so the error mapping
            // always has a code to work from.
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // Decoding happens only after the status check, so an error payload is never read as a
        // route.
        return response.body()
    }

    suspend fun route(id: Long): RouteDetailDto {
        val response = client.get("transport/routes/$id")
        if (!response.status.isSuccess()) {
            // An unreadable error body still maps to an error, just without the envelope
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
