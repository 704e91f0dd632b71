package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess

import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.FamilyPaymentRequestDto
import online.renlenex.app.data.remote.dto.FamilyReceiptResponseDto
import online.renlenex.app.data.remote.mapHttpError

/**
 * Fees module; payments post via [recordFamilyPayment].
 */
class FeesApi(private val client: HttpClient) {

    /** Record a family payment against the fee ledger. */
    suspend fun recordFamilyPayment(request: FamilyPaymentRequestDto, idempotencyKey: String): FamilyReceiptResponseDto {
        val response = client.post("fees/payments/family") {
            // Callers should pass the same key when retrying one payment, so the server can tell a
            // retry from a new payment.
            header("Idempotency-Key", idempotencyKey)
            setBody(request)
        }
        // Checked before decoding, because an error body would not parse as a receipt.
        if (!response.status.isSuccess()) {
            // An unreadable error body still maps to an error, just without the envelope.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // Reached only on a 2xx status.
        return response.body()
    }

}
