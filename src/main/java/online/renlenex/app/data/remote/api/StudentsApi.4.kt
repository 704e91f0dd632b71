package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.mapHttpError
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.LinkGuardianRequestDto
import online.renlenex.app.data.remote.dto.StudentDetailDto

/**
 * Each call either returns the decoded StudentDetailDto or throws ApiException; it never returns
 * null or a partial result.
 */
class StudentsApi(private val client: HttpClient) {



    suspend fun linkGuardian(studentId: Long, request: LinkGuardianRequestDto): StudentDetailDto {
        val resp = client.post("students/$studentId/guardians/link") { setBody(request) }
        // Any non-2xx status throws here, so an error response is never parsed as a
        // StudentDetailDto.
        if (!resp.status.isSuccess()) {
            // An unreadable error body still yields an ApiException, just without the envelope.
            val env = try { resp.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            throw ApiException(mapHttpError(resp.status.value, env))
        }
        return resp.body()
    }

    suspend fun unlinkGuardian(studentId: Long, guardianId: Long): StudentDetailDto {
        val resp = client.delete("students/$studentId/guardians/$guardianId")
        if (!resp.status.isSuccess()) {
            // As in linkGuardian, a missing or malformed envelope leaves the status code alone to
            // shape the error.
            val env = try { resp.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            throw ApiException(mapHttpError(resp.status.value, env))
        }
        return resp.body()
    }
}
