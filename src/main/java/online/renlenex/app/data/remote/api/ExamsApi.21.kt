package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.http.isSuccess

import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.mapHttpError
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.ComponentTypeDto

/**
 * On a failed status the body is read as an error envelope and the call throws, so the list is
 * never parsed.
 */
class ExamsApi(private val client: HttpClient) {

    /**
     * Fetches the component types, optionally filtered by campus. A non-success response is
     * turned into an [ApiException]; its error envelope is read if possible, else left null.
     */
    suspend fun componentTypes(campusId: Long?): List<ComponentTypeDto> =
        client.get("component-types") {
            // A null campusId adds no campusId parameter at all, so the request asks for the
            // unfiltered list.
            campusId?.let { parameter("campusId", it) }
        }.also { response -> if (!response.status.isSuccess()) throw ApiException(mapHttpError(response.status.value, try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null })) }.body()

}
