/*
 * Sends the school-setup requests (naming the school, reading setup status) through the shared
 * Ktor client. Each call checks the HTTP status first and either decodes the success DTO or throws
 * an ApiException built from the status code and any parsed error envelope.
 */
package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.mapHttpError
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.NameSchoolRequestDto
import online.renlenex.app.data.remote.dto.NameSchoolResponseDto
import online.renlenex.app.data.remote.dto.SetupStatusDto

/** School setup endpoints. */
class SetupApi(private val client: HttpClient) {

    suspend fun nameSchool(request: NameSchoolRequestDto): NameSchoolResponseDto {
        val response = client.post("setup/school-name") { setBody(request) }
        // The status is checked before body() so an error payload is never decoded as the success
        // DTO.
        if (!response.status.isSuccess()) response.throwHttpError()
        return response.body()
    }

    suspend fun status(campusId: Long?): SetupStatusDto {
        // A null campusId sends no campusId query parameter at all.
        val response = client.get("setup/status") { campusId?.let { parameter("campusId", it) } }
        if (!response.status.isSuccess()) response.throwHttpError()
        return response.body()
    }

    /** Reads the error envelope if it can be parsed and throws the mapped [ApiException]. */
    private suspend fun HttpResponse.throwHttpError(): Nothing {
        // If the error body cannot be parsed, the envelope is null and the exception is still
        // built from the status code alone.
        val envelope = try {
            this.body<ApiErrorEnvelope>()
        } catch (_: Exception) {
            null
        }
        throw ApiException(mapHttpError(status.value, envelope))
    }
}
