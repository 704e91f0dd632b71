package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.bulkTimeout
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.GenerateAllInvoicesRequestDto
import online.renlenex.app.data.remote.dto.PublishInvoicesResponseDto
import online.renlenex.app.data.remote.mapHttpError

class FeesApi(private val client: HttpClient) {

    /**
     * POST `fees/invoices/generate-all`, sent with [bulkTimeout].
     */
    suspend fun generateAllInvoices(request: GenerateAllInvoicesRequestDto): PublishInvoicesResponseDto {
        val response = client.post("fees/invoices/generate-all") {
            setBody(request)
            bulkTimeout()
        }
        // Only statuses outside 200–299 take the error path; every 2xx is parsed as the publish
        // result.
        if (!response.status.isSuccess()) {
            // An error body that cannot be parsed leaves the envelope null.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            // The status code is always passed, so mapping still has input when the envelope is
            // null.
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // Parse failures here are not caught and reach the caller.
        return response.body<PublishInvoicesResponseDto>()
    }

}
