package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.CreateServiceTierRequestDto
import online.renlenex.app.data.remote.dto.ServiceTierResponseDto
import online.renlenex.app.data.remote.mapHttpError

class FeesApi(private val client: HttpClient) {

    /** Adds a tier to a service and returns the created tier. */
    suspend fun addTier(serviceId: Long, request: CreateServiceTierRequestDto): ServiceTierResponseDto {
        val response = client.post("optional-services/$serviceId/tiers") { setBody(request) }
        // Only statuses 200..299 count as success; any other status ends in an ApiException rather
        // than a decoded tier.
        if (!response.status.isSuccess()) {
            // An unreadable error body still yields an ApiException, just without the envelope.
            val envelope = try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            // mapHttpError gets the raw status code and an envelope that may be null.
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // The body is decoded as the created tier only after a 2xx status.
        return response.body()
    }

    /** Deletes a tier of a service. */
    suspend fun deleteTier(serviceId: Long, tierId: Long) {
        client.delete("optional-services/$serviceId/tiers/$tierId")
    }

}
