package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.GenerateInvoicesRequestDto
import online.renlenex.app.data.remote.dto.GenerateInvoicesResponseDto
import online.renlenex.app.data.remote.mapHttpError

class FeesApi(private val client: HttpClient) {
    suspend fun generateInvoices(request: GenerateInvoicesRequestDto): GenerateInvoicesResponseDto {
        val response = client.post("fees/invoices/generate") {
            setBody(request)
        }
        // Any status outside 2xx ends here with an ApiException, so callers never get a response
        // DTO built from an error body.
        if (!response.status.isSuccess()) {
            // An error body that cannot be read as an envelope is passed on as null.
            val body = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            // The numeric status code goes with the envelope, which is null when the body was
            // unreadable.
            throw ApiException(mapHttpError(response.status.value, body))
        }
        return response.body()
    }
}
