package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess

import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.mapHttpError
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.BulkAssignRequestDto
import online.renlenex.app.data.remote.dto.BulkAssignResponseDto

class TransportApi(private val client: HttpClient) {

    /**
     * Adds one or more students to a route. On a non-success status the error
     * envelope is read when possible and mapped to an [ApiException].
     */
    suspend fun bulkAssign(
        routeId: Long,
        request: BulkAssignRequestDto,
    ): BulkAssignResponseDto {
        val response = client.post("transport/routes/$routeId/students") {
            setBody(request)
        }
        // Only a 2xx status is read as the response DTO.
        if (response.status.isSuccess()) return response.body()
        // A missing or unparsable error body becomes null, so the status code alone still maps to
        // an ApiException and no parse error escapes.
        val envelope: ApiErrorEnvelope? =
            try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
        throw ApiException(mapHttpError(response.status.value, envelope))
    }
}
