package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess

import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.mapHttpError
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.ClaimByDetailsRequestDto
import online.renlenex.app.data.remote.dto.ParentSessionDto

class ParentApi(private val client: HttpClient) {

    // Posts the admission details and returns the parent session, or throws an error built
    // from the response status and its error envelope, if that can be read.
    suspend fun claimByDetails(admissionNo: String, dateOfBirth: String, phone: String): ParentSessionDto {
        val response = client.post("parent/claim-by-details") {
            setBody(ClaimByDetailsRequestDto(admissionNo, dateOfBirth, phone))
        }
        if (!response.status.isSuccess()) {
            // A malformed or non-JSON error body must not hide the HTTP failure, so a read failure
            // gives null and the error is built from the status code alone.
            val err = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, err))
        }
        // Reached only for a 2xx status, so the body is read as the session.
        return response.body()
    }

}
