package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.mapHttpError
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.StoreKitDto
import online.renlenex.app.data.remote.dto.StoreMovementDto

/**
 * Remote client for the Store module. All calls are suspending.
 * Non-2xx responses are mapped to [ApiException] by HTTP status.
 */
class StoreApi(private val client: HttpClient) {

    /** Stock movements recorded for one item. */
    suspend fun movements(itemId: Long): List<StoreMovementDto> {
        val response = client.get("store/items/$itemId/movements")
        if (response.status.isSuccess()) return response.body<List<StoreMovementDto>>()
        throw apiError(response)
    }

    /**
     * Kits matching the given filters; a null filter narrows nothing.
     */
    suspend fun kits(
        campusId: Long?,
        classId: Long?,
        activeOnly: Boolean,
    ): List<StoreKitDto> {
        val response = client.get {
            url("store/kits")
            // A null id leaves the parameter out of the query entirely rather than sending an
            // empty value.
            campusId?.let { parameter("campusId", it) }
            classId?.let { parameter("classId", it) }
            // The filter is only sent when it is switched on.
            if (activeOnly) parameter("activeOnly", true)
        }
        if (response.status.isSuccess()) return response.body<List<StoreKitDto>>()
        throw apiError(response)
    }

    /**
     * Builds the exception instead of throwing it, so each caller ends with `throw apiError(...)`.
     * Even an unparseable error body still yields an exception mapped from the status code alone.
     */
    private suspend fun apiError(response: HttpResponse): ApiException {
        val envelope = try {
            response.body<ApiErrorEnvelope>()
        } catch (illegibleBody: Exception) {
            // The error body did not parse into the envelope. Fall back to
            // status-based mapping via a null envelope.
            null
        }
        return ApiException(mapHttpError(response.status.value, envelope))
    }
}
