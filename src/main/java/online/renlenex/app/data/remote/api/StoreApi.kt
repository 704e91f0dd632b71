package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.url
import io.ktor.http.isSuccess

import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.mapHttpError
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.StoreItemDto

/**
 * Calls the store endpoints and maps failed HTTP responses to ApiException.
 */
class StoreApi(private val client: HttpClient) {

    /** List store items, optionally scoped to a campus and to active items only. */
    suspend fun items(campusId: Long?, activeOnly: Boolean): List<StoreItemDto> {
        val response = client.get {
            url("store/items")
            // A null campusId adds no parameter, so the list is not scoped to any campus.
            campusId?.let { parameter("campusId", it) }
            // When activeOnly is false the parameter is left out entirely rather than sent as
            // false.
            if (activeOnly) parameter("activeOnly", true)
        }
        // The status is checked before decoding, so a non-2xx body is never parsed as the success
        // type.
        if (!response.status.isSuccess()) {
            // An unreadable error body is treated as no envelope.
            val e = try {
                response.body<ApiErrorEnvelope>()
            } catch (ex: Exception) {
                null
            }
            // mapHttpError still gets the status code when the envelope is null.
            throw ApiException(mapHttpError(response.status.value, e))
        }
        return response.body()
    }

    /** Fetch a single store item. */
    suspend fun item(id: Long): StoreItemDto {
        val response = client.get {
            url("store/items/$id")
        }
        if (!response.status.isSuccess()) {
            // An unreadable error body is treated as no envelope.
            val e = try {
                response.body<ApiErrorEnvelope>()
            } catch (ex: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, e))
        }
        return response.body()
    }

}
