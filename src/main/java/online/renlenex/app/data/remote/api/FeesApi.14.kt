package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess

import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.bulkTimeout
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.CancelRunRequestDto
import online.renlenex.app.data.remote.dto.CancelRunResponseDto
import online.renlenex.app.data.remote.mapHttpError

class FeesApi(private val client: HttpClient) {
    /**
     * `POST fees/invoices/cancel-run` — cancels the invoice run described by [request].
     *
     * On a non-success status the error envelope is read when it can be decoded
     * and an [ApiException] carrying the mapped error is thrown.
     */
    suspend fun cancelRun(
        request: CancelRunRequestDto,
    ): CancelRunResponseDto {
        // The path is relative, so it relies on a base URL configured on the injected client.
        val response = client.post("fees/invoices/cancel-run") {
            setBody(request)
            bulkTimeout()
        }
        // The status is checked before the body is read, so an error response never reaches the
        // success decoding below and surfaces as an ApiException rather than a deserialization
        // failure.
        if (!response.status.isSuccess()) {
            // An unreadable error body still yields a mapped error, just without the envelope.
            val envelope: ApiErrorEnvelope? = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.body()
    }

}
