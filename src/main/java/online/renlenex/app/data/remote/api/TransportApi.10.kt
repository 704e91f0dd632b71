package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.mapHttpError
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.AssignStopRequestDto
import online.renlenex.app.data.remote.dto.StudentTransportDto

class TransportApi(private val client: HttpClient) {

    // ── Student transport ─────────────────────────────────────────────────────────

    /** Null for a 204 No Content response. */
    suspend fun studentTransport(studentId: Long): StudentTransportDto? {
        val response = client.get("transport/students/$studentId")
        // Checked before isSuccess, because 204 also counts as success but carries no body to
        // decode.
        if (response.status == HttpStatusCode.NoContent) return null
        if (response.status.isSuccess()) return response.body<StudentTransportDto?>()
        // An unreadable error body maps with no envelope.
        val envelope = try {
            response.body<ApiErrorEnvelope>()
        } catch (e: Exception) {
            null
        }
        // Every non-2xx status ends here, so callers get either a body or an ApiException, never a
        // raw error response.
        throw ApiException(mapHttpError(response.status.value, envelope))
    }

    /** Assigns a stop to a student. */
    suspend fun assign(studentId: Long, stopId: Long): StudentTransportDto {
        val response = client.put("transport/students/$studentId") {
            setBody(AssignStopRequestDto(stopId))
        }
        if (!response.status.isSuccess()) {
            // An unreadable error body maps with no envelope.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // Any 2xx, including 204, is decoded as a StudentTransportDto here; only studentTransport
        // treats 204 as null.
        return response.body()
    }

}
