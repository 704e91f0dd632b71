package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess

import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.StoreCorrectionRequestDto
import online.renlenex.app.data.remote.dto.StoreItemDto
import online.renlenex.app.data.remote.mapHttpError

class StoreApi(private val client: HttpClient) {

    /**
     * Sends a store correction and returns the resulting item; any non-success status throws
     * ApiException instead of returning.
     */
    suspend fun correct(request: StoreCorrectionRequestDto): StoreItemDto {
        val response = client.post("store/corrections") { setBody(request) }
        if (!response.status.isSuccess()) {
            // An unreadable error body still yields a mapped error, just without the envelope.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // Reached only on a success status; a body that can't be read as an item throws here,
        // unmapped.
        return response.body<StoreItemDto>()
    }
}
