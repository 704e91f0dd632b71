package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.mapHttpError
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.SaveFeePlanRequestDto
import online.renlenex.app.data.remote.dto.SaveFeePlanResponseDto

class FeesApi(private val client: HttpClient) {

    /** `PUT fees/plan` — saves a fee plan. */
    suspend fun savePlan(request: SaveFeePlanRequestDto): SaveFeePlanResponseDto {
        val response = client.put("fees/plan") { setBody(request) }
        if (!response.status.isSuccess()) {
            // An unreadable error body is treated as a missing envelope.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            // The status code is passed even when the envelope is null, so every non-2xx response
            // ends in an ApiException.
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // Reached only on a 2xx status; a body that fails to deserialize here is not wrapped in
        // ApiException.
        return response.body()
    }

}
