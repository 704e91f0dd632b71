package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.http.isSuccess

import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.ClassTransportDto
import online.renlenex.app.data.remote.htmlOrThrow
import online.renlenex.app.data.remote.mapHttpError

/** Transport module. */
class TransportApi(private val client: HttpClient) {

    suspend fun unassign(studentId: Long) =
        noContent { client.delete("transport/students/$studentId") }

    /** Printable route sheets; the response is HTML, not JSON. */
    suspend fun printRoutes(routeIds: List<Long>): String {
        val res = client.get("transport/routes/print") {
            // All ids go in one comma-separated parameter, so [3, 7] is sent as routeIds=3,7.
            parameter("routeIds", routeIds.joinToString(","))
        }
        return res.htmlOrThrow()
    }

    /**
     * Transport data for a class. A non-success status throws [ApiException], using the error
     * envelope when it can be read.
     */
    suspend fun classTransport(classId: Long): ClassTransportDto {
        val res = client.get("transport/classes/$classId")
        if (!res.status.isSuccess()) {
            // If the error body cannot be read as an envelope, null is passed on, so the status
            // code alone shapes the exception and no parse error escapes.
            val body = try {
                res.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(res.status.value.mapHttpError(body))
        }
        // Decoded only after a success status.
        return res.body()
    }
}
