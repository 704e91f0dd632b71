package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.http.isSuccess

import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.ParentChildDto
import online.renlenex.app.data.remote.dto.ParentProfileDto
import online.renlenex.app.data.remote.mapHttpError

/**
 * Every call throws ApiException on a non-2xx status, built from the status code plus the error
 * envelope when one parses.
 */
class ParentApi(private val client: HttpClient) {
    suspend fun profile(): ParentProfileDto {
        val response = client.get("parent/me")
        // Any 2xx status, not only 200, is decoded as the profile.
        return if (response.status.isSuccess()) {
            response.body()
        } else {
            // An unreadable error body still yields an ApiException, just without the envelope
            val env = try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            throw ApiException(mapHttpError(response.status.value, env))
        }
    }

    suspend fun children(): List<ParentChildDto> {
        val response = client.get("parent/children")
        return if (response.status.isSuccess()) {
            // An empty 2xx body must still decode as a list.
            response.body()
        } else {
            val env = try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            throw ApiException(mapHttpError(response.status.value, env))
        }
    }

}
