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
import online.renlenex.app.data.remote.dto.SaveTransportSettingsRequestDto
import online.renlenex.app.data.remote.dto.TransportSettingsDto
import online.renlenex.app.data.remote.mapHttpError

class TransportApi(private val client: HttpClient) {

    suspend fun settings(campusId: Long? = null): TransportSettingsDto {
        val response = client.get("transport/settings") {
            // A null campusId leaves the query parameter out entirely, rather than sending an
            // empty value.
            campusId?.let { parameter("campusId", it) }
        }
        // Any status outside 2xx is turned into an ApiException carrying the status code, so
        // callers never get an error body parsed as settings.
        if (!response.status.isSuccess()) {
            // An unreadable error body falls back to a null envelope.
            val envelope = try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.body()
    }

    /**
     * The PUT response is decoded as the settings after saving.
     */
    suspend fun saveSettings(request: SaveTransportSettingsRequestDto): TransportSettingsDto {
        val response = client.put("transport/settings") { setBody(request) }
        if (!response.status.isSuccess()) {
            // An unreadable error body falls back to a null envelope.
            val envelope = try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.body()
    }
}
