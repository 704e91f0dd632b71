package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess

import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.ApplyFeeToClassesRequestDto
import online.renlenex.app.data.remote.dto.ApplyFeeToClassesResponseDto
import online.renlenex.app.data.remote.mapHttpError

class FeesApi(private val client: HttpClient) {

    // Posts the request and decodes either the success body or the error envelope.
    suspend fun applyFeeToClasses(
        request: ApplyFeeToClassesRequestDto,
    ): ApplyFeeToClassesResponseDto {
        val response = client.post("fees/structures/apply-to-classes") {
            setBody(request)
        }
        if (!response.status.isSuccess()) {
            // An error body that isn't an envelope must not hide the HTTP status, so a failed
            // parse leaves the envelope null and mapHttpError still gets the status.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // Reached only for 2xx statuses; every other status throws above.
        return response.body()
    }
}
