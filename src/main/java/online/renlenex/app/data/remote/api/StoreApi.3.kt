package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.StoreItemDto
import online.renlenex.app.data.remote.dto.UpdateStoreItemRequestDto
import online.renlenex.app.data.remote.mapHttpError

class StoreApi(private val client: HttpClient) {

    suspend fun updateItem(id: Long, request: UpdateStoreItemRequestDto): StoreItemDto {
        val res = client.put("store/items/$id") { setBody(request) }
        if (!res.status.isSuccess()) {
            // An unreadable error body still yields an ApiException, just without the envelope
            val env = try { res.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            // Every non-2xx status ends in ApiException; no item is returned.
            throw ApiException(mapHttpError(res.status.value, env))
        }
        // Reached only on a 2xx status, so an error envelope is never parsed as a StoreItemDto.
        return res.body()
    }

    suspend fun deleteItem(id: Long) {
        val res = client.delete("store/items/$id")
        // Any 2xx status counts as success and the body is never read, so an empty 204 reply
        // works.
        if (!res.status.isSuccess()) {
            val env = try { res.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            throw ApiException(mapHttpError(res.status.value, env))
        }
    }
}
