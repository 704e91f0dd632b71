package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.http.isSuccess

import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.mapHttpError
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.ChargeItemDto

class FeesApi(private val client: HttpClient) {

    suspend fun unassignService(studentId: Long, assignmentId: Long) {
        client.delete("students/$studentId/services/$assignmentId")
    }

    suspend fun chargeItems(campusId: Long?, activeOnly: Boolean = false): List<ChargeItemDto> {
        val response = client.get("fees/charge-items") {
            // Filters are sent only when set, so a null campusId or a false activeOnly leaves that
            // query parameter out entirely.
            campusId?.let { parameter("campusId", it) }
            if (activeOnly) parameter("activeOnly", true)
        }
        if (!response.status.isSuccess()) {
            // An error body that cannot be read is treated as absent.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            // Any non-2xx status throws, passing the status code and the envelope, which may be
            // null.
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // The list is decoded only after a 2xx status.
        return response.body()
    }
}
