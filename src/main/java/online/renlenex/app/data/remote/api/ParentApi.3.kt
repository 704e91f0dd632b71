package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.statement.HttpResponse
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.mapHttpError
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.DuplicateGuardiansResponseDto
import online.renlenex.app.data.remote.dto.IssuedClaimCodeDto

/**
 * Paths have no leading slash, so they resolve against the base URL set on the client.
 */
class ParentApi(
    private val client: HttpClient,
) {

    // Issues a claim code for the guardian, passing the issuing channel as the "via" query parameter.
    suspend fun issueClaimCode(guardianId: Long, via: String = "COUNTER"): IssuedClaimCodeDto {
        val resp = client.post("guardians/$guardianId/claim-code") { parameter("via", via) }
        // A DTO is decoded only from a 2xx response; any other status becomes an ApiException.
        if (!resp.status.isSuccess()) {
            // An unreadable error body falls back to a null envelope.
            val env = try { resp.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            throw ApiException(mapHttpError(resp.status.value, env))
        }
        return resp.body()
    }

    suspend fun duplicateGuardians(campusId: Long? = null): DuplicateGuardiansResponseDto {
        val resp = client.get("guardians/duplicates") {
            // A null campus leaves the parameter out entirely rather than sending an empty value.
            campusId?.let { parameter("campusId", it) }
        }
        if (!resp.status.isSuccess()) {
            // The error is still raised from the status code when the envelope is unreadable.
            val env = try { resp.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            throw ApiException(mapHttpError(resp.status.value, env))
        }
        return resp.body()
    }
}
