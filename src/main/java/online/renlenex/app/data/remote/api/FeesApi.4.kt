package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.mapHttpError
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.RemoveFeeFromClassesRequestDto
import online.renlenex.app.data.remote.dto.RemoveFeeFromClassesResponseDto

class FeesApi(private val client: HttpClient) {

    // ----------------------------------------------------------------- Fee structure

    suspend fun removeFeeFromClasses(
        request: RemoveFeeFromClassesRequestDto,
    ): RemoveFeeFromClassesResponseDto {
        val response = client.post("fees/structures/remove-from-classes") {
            setBody(request)
        }
        // Status is checked before decoding, so an error body is never parsed as the response DTO,
        // and any non-2xx status ends in ApiException.
        if (!response.status.isSuccess()) {
            // An unreadable error body falls back to mapping the status code alone.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // Reached only for 2xx responses. A body that fails to decode here is not wrapped in
        // ApiException.
        return response.body()
    }

}
