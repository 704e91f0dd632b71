package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.FareBandDto
import online.renlenex.app.data.remote.dto.SaveFareBandsRequestDto
import online.renlenex.app.data.remote.mapHttpError

/**
 * Both calls throw ApiException on any non-2xx status, so callers only ever receive a parsed band
 * list.
 */
class TransportApi(private val client: HttpClient) {

    /**
     * List fare bands (`GET transport/bands`),
     * optionally filtered to a single campus.
     */
    suspend fun bands(campusId: Long? = null): List<FareBandDto> {
        val response = client.get("transport/bands") {
            // A null campusId adds no query parameter, so the request is unfiltered.
            campusId?.let { parameter("campusId", it) }
        }
        // Checked before body() so an error payload is never deserialized as a band list.
        if (!response.status.isSuccess()) {
            // An unreadable error body still yields an ApiException, just without the envelope.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.body()
    }

    /**
     * Save fare bands (`PUT transport/bands`) and return the band list
     * sent back by the server.
     */
    suspend fun saveBands(request: SaveFareBandsRequestDto): List<FareBandDto> {
        val response = client.put("transport/bands") {
            setBody(request)
        }
        if (!response.status.isSuccess()) {
            // As in bands(), a null envelope leaves the status code alone to describe the failure.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.body()
    }
}
