package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess

import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.mapHttpError
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.ClaimCodeRequestDto
import online.renlenex.app.data.remote.dto.ParentSessionDto

// Client for parent session calls. The claim request posts a code and
// returns the parent session or raises an API error.
class ParentApi(private val client: HttpClient) {

    suspend fun claim(code: String): ParentSessionDto {
        val response = client.post("parent/claim") { setBody(ClaimCodeRequestDto(code)) }
        // The status is checked before reading the session, because a failed response carries an
        // error envelope rather than a session body.
        if (!response.status.isSuccess()) {
            // An unreadable error body leaves the envelope null.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            // The status code is always passed, so the error can still be mapped when the envelope
            // is null.
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.body()
    }

}
