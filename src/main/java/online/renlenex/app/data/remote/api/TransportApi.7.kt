package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.isSuccess

import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.mapHttpError
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.RouteDetailDto
import online.renlenex.app.data.remote.dto.SaveRouteRequestDto

class TransportApi(private val client: HttpClient) {

    /**
     * Throws ApiException on a non-success status.
     */
    suspend fun updateRoute(id: Long, request: SaveRouteRequestDto): RouteDetailDto {
        val response = client.put("transport/routes/$id") { setBody(request) }
        // Any status outside 200–299 throws an ApiException, so the body is decoded as a route
        // only after a success status.
        if (!response.status.isSuccess()) {
            // An unreadable or missing error body leaves the envelope null
            val env = try { response.body<ApiErrorEnvelope>() } catch (_: Exception) { null }
            // The status code is passed even when the envelope is null.
            throw ApiException(mapHttpError(response.status.value, env))
        }
        return response.body()
    }

    suspend fun deleteRoute(id: Long) = noContent { client.delete("transport/routes/$id") }
}
