package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.SaveStoreKitRequestDto
import online.renlenex.app.data.remote.dto.StoreKitDto
import online.renlenex.app.data.remote.mapHttpError

class StoreApi(private val client: HttpClient) {

    /**
     * Returns the saved kit decoded from a 2xx body. Every other status throws ApiException
     * instead of returning.
     */
    suspend fun updateKit(id: Long, request: SaveStoreKitRequestDto): StoreKitDto {
        val response = client.put("store/kits/$id") { setBody(request) }
        return if (response.status.isSuccess()) response.body()
        else {
            // The error body is optional; an unreadable one maps to a status-only error.
            val envelope = try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
    }

    suspend fun deleteKit(id: Long) {
        val response = client.delete("store/kits/$id")
        // Any 2xx status counts as deleted, and a success body is never read, so an empty 204
        // response is fine.
        if (response.status.isSuccess()) return
        // The error body is optional; an unreadable one maps to a status-only error.
        val envelope = try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
        throw ApiException(mapHttpError(response.status.value, envelope))
    }

}
