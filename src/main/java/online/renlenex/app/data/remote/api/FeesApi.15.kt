package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.mapHttpError
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.ReceiptResponseDto
import online.renlenex.app.data.remote.dto.RecordPaymentRequestDto

class FeesApi(private val client: HttpClient) {
    /**
     * Records a fee payment. The [idempotencyKey] is sent as the `Idempotency-Key` header.
     * A non-success status is turned into an [ApiException], using the error envelope
     * from the reply when it can be read.
     */
    /** `POST fees/payments` → [ReceiptResponseDto]. */
    suspend fun recordPayment(
        request: RecordPaymentRequestDto,
        idempotencyKey: String,
    ): ReceiptResponseDto {
        val response = client.post("fees/payments") {
            header("Idempotency-Key", idempotencyKey)
            setBody(request)
        }
        if (response.status.isSuccess()) {
            // Only 2xx statuses reach this read; a malformed success body throws uncaught.
            return response.body<ReceiptResponseDto>()
        } else {
            // If the error body is empty or not an envelope, parsing fails and null is passed on,
            // so the status code alone still becomes an ApiException instead of a parse error
            // escaping.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
    }
}
