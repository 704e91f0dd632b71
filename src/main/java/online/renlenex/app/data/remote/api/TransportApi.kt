package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.AssignStopRequestDto
import online.renlenex.app.data.remote.dto.BulkAssignRequestDto
import online.renlenex.app.data.remote.dto.BulkAssignResponseDto
import online.renlenex.app.data.remote.dto.ClassTransportDto
import online.renlenex.app.data.remote.dto.FareBandDto
import online.renlenex.app.data.remote.dto.ParentTransportDto
import online.renlenex.app.data.remote.dto.RidersDto
import online.renlenex.app.data.remote.dto.RouteDetailDto
import online.renlenex.app.data.remote.dto.SaveFareBandsRequestDto
import online.renlenex.app.data.remote.dto.SaveRouteRequestDto
import online.renlenex.app.data.remote.dto.SaveStopsRequestDto
import online.renlenex.app.data.remote.dto.SaveTransportSettingsRequestDto
import online.renlenex.app.data.remote.dto.SaveVehicleRequestDto
import online.renlenex.app.data.remote.dto.StudentTransportDto
import online.renlenex.app.data.remote.dto.TransportOverviewDto
import online.renlenex.app.data.remote.dto.TransportSettingsDto
import online.renlenex.app.data.remote.dto.VehicleDto
import online.renlenex.app.data.remote.htmlOrThrow
import online.renlenex.app.data.remote.mapHttpError

class TransportApi(private val client: HttpClient) {

    suspend fun overview(campusId: Long?): TransportOverviewDto {
        val response = client.get("transport/overview") {
            // A null campusId omits the query parameter entirely instead of sending an empty
            // value.
            campusId?.let { parameter("campusId", it) }
        }
        if (!response.status.isSuccess()) {
            // The error body is optional; an unreadable one maps to null.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            // Every non-2xx status throws here, carrying the status code even when no envelope
            // could be read.
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // Only reached on success; a body that fails to decode throws from here, not as
        // ApiException.
        return response.body()
    }

    suspend fun riders(campusId: Long?): RidersDto {
        val response = client.get("transport/riders") {
            // Same campus handling as overview.
            campusId?.let { parameter("campusId", it) }
        }
        if (!response.status.isSuccess()) {
            // The error body is optional; an unreadable one maps to null.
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
     * Any non-2xx status becomes an ApiException before the success body is decoded, so callers never
     * receive a partial result.
     */
    suspend fun vehicles(campusId: Long?): List<VehicleDto> {
        val response = client.get("transport/vehicles") {
            // With a null campusId the parameter is left out entirely rather than sent empty.
            campusId?.let { parameter("campusId", it) }
        }
        if (!response.status.isSuccess()) {
            // An unreadable error body maps to a null envelope
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            // The status code is passed alongside the envelope, so errors can still be mapped when
            // the body was unreadable.
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.body()
    }

    suspend fun createVehicle(request: SaveVehicleRequestDto): VehicleDto {
        val response = client.post("transport/vehicles") { setBody(request) }
        if (!response.status.isSuccess()) {
            // An unreadable error body maps to a null envelope
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.body()
    }

    suspend fun updateVehicle(id: Long, request: SaveVehicleRequestDto): VehicleDto {
        val resp = client.put("transport/vehicles/$id") { setBody(request) }
        // Any status outside 2xx becomes an ApiException, so callers never receive a vehicle from
        // a failed update.
        if (!resp.status.isSuccess()) {
            // An unreadable error body is mapped from the status code alone.
            val env = try { resp.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            throw ApiException(mapHttpError(resp.status.value, env))
        }
        // Decoded only after the status check, so an error body is never parsed as a vehicle.
        return resp.body<VehicleDto>()
    }

    suspend fun deleteVehicle(id: Long) {
        noContent { client.delete("transport/vehicles/$id") }
    }

    /**
     * Both calls throw ApiException on any non-2xx status, so callers only ever receive a parsed band
     * list.
     */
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

    /**
     * Each call returns the decoded route only on a 2xx status and throws ApiException for any other
     * status.
     */
    suspend fun createRoute(request: SaveRouteRequestDto): RouteDetailDto {
        val response = client.post("transport/routes") { setBody(request) }
        if (!response.status.isSuccess()) {
            // An unreadable error body still maps to an error, just without the envelope
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            // The numeric status is passed even when the envelope is null, so the error mapping
            // always has a code to work from.
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // Decoding happens only after the status check, so an error payload is never read as a
        // route.
        return response.body()
    }

    suspend fun route(id: Long): RouteDetailDto {
        val response = client.get("transport/routes/$id")
        if (!response.status.isSuccess()) {
            // An unreadable error body still maps to an error, just without the envelope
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
     * Throws ApiException on a non-success status.
     */
    suspend fun updateRoute(id: Long, request: SaveRouteRequestDto): RouteDetailDto {
        val response = client.put("transport/routes/$id") { setBody(request) }
        // Any status outside 200–299 throws an ApiException, so the body is decoded as a route
        // only after a success status.
        if (!response.status.isSuccess()) {
            // An unreadable or missing error body leaves the envelope null
            val env = try { response.body<ApiErrorEnvelope>() } catch (_: Exception) { null }
            // The status code is passed even when the envelope is null.
            throw ApiException(mapHttpError(response.status.value, env))
        }
        return response.body()
    }

    suspend fun deleteRoute(id: Long) = noContent { client.delete("transport/routes/$id") }

    /**
     * Replaces a route's full stop list in one call: `PUT transport/routes/{id}/stops`.
     * A non-success status is turned into an [ApiException]; an error body that cannot be
     * decoded is treated as absent.
     */
    suspend fun saveStops(routeId: Long, request: SaveStopsRequestDto): RouteDetailDto {
        val response = client.put("transport/routes/$routeId/stops") { setBody(request) }
        if (!response.status.isSuccess()) {
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // Only reached on a 2xx status, so an error payload is never decoded as a route.
        return response.body()
    }

    /**
     * Adds one or more students to a route. On a non-success status the error
     * envelope is read when possible and mapped to an [ApiException].
     */
    suspend fun bulkAssign(
        routeId: Long,
        request: BulkAssignRequestDto,
    ): BulkAssignResponseDto {
        val response = client.post("transport/routes/$routeId/students") {
            setBody(request)
        }
        // Only a 2xx status is read as the response DTO.
        if (response.status.isSuccess()) return response.body()
        // A missing or unparsable error body becomes null, so the status code alone still maps to
        // an ApiException and no parse error escapes.
        val envelope: ApiErrorEnvelope? =
            try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
        throw ApiException(mapHttpError(response.status.value, envelope))
    }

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

    /** Transport module. */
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
            throw ApiException(mapHttpError(res.status.value, body))
        }
        // Decoded only after a success status.
        return res.body()
    }

    /** null on 204 (No Content) — not an error. */
    suspend fun parentTransport(studentId: Long): ParentTransportDto? {
        val response = client.get("parent/children/$studentId/transport")
        when {
            // This check must come before isSuccess, because 204 also counts as success and has no
            // body to decode.
            response.status == HttpStatusCode.NoContent -> return null
            response.status.isSuccess() -> return response.body<ParentTransportDto?>()
            else -> {
                // A missing or non-envelope error body decodes to null, so the status code alone
                // still produces an ApiException.
                val envelope = try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
                throw ApiException(mapHttpError(response.status.value, envelope))
            }
        }
    }

    /**
     * Any 2xx returns without reading the body; other statuses throw the same way as
     * parentTransport.
     */
    private suspend fun noContent(call: suspend () -> HttpResponse) {
        val response = call()
        if (response.status.isSuccess()) return
        val envelope = try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
        throw ApiException(mapHttpError(response.status.value, envelope))
    }
}
