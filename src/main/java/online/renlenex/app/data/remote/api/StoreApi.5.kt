package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.SaveStoreKitRequestDto
import online.renlenex.app.data.remote.dto.StoreKitDto
import online.renlenex.app.data.remote.mapHttpError

class StoreApi(private val client: HttpClient) {
    // Posts the request to the store kits endpoint; a failed response is mapped to an ApiException.
    suspend fun createKit(request: SaveStoreKitRequestDto): StoreKitDto {
        val response: HttpResponse = client.post("store/kits") { setBody(request) }
        if (!response.status.isSuccess()) {
            // An error body that is missing or not in the envelope shape becomes null, so the
            // error is still mapped from the status code alone.
            val envelope = try { response.body<ApiErrorEnvelope>() } catch (_: Exception) { null }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // Only a success status reaches this point to be read as a StoreKitDto.
        return response.body()
    }
}
