package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.MergeGuardiansRequestDto
import online.renlenex.app.data.remote.dto.MergeGuardiansResponseDto
import online.renlenex.app.data.remote.dto.NotDuplicateRequestDto
import online.renlenex.app.data.remote.mapHttpError

class ParentApi(private val client: HttpClient) {

    /** Merges guardians into the guardian [winnerId]; a failed call throws [ApiException]. */
    suspend fun mergeGuardians(winnerId: Long, request: MergeGuardiansRequestDto): MergeGuardiansResponseDto {
        val response: HttpResponse = client.post("guardians/$winnerId/merge") { setBody(request) }
        if (!response.status.isSuccess()) {
            // A missing or unparseable error body becomes null, so the status code alone still
            // produces an ApiException rather than a decoding error.
            val envelope = try { response.body<ApiErrorEnvelope>() } catch (_: Exception) { null }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // Decoding happens only after the status check, so an error payload is never read as
        // MergeGuardiansResponseDto.
        return response.body()
    }

    /** Marks [otherGuardianId] as not a duplicate of [guardianId]. */
    suspend fun notDuplicate(guardianId: Long, otherGuardianId: Long) {
        client.post("guardians/$guardianId/not-duplicate") {
            setBody(NotDuplicateRequestDto(otherGuardianId))
        }
    }
}
