/*
 * Wraps a Ktor client for the subscription endpoints. The overview and payment notice calls turn a
 * non-success status into an ApiException, built from the status code and an optionally decoded
 * error envelope, while the two document calls hand the response to htmlOrThrow.
 */
package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.htmlOrThrow
import online.renlenex.app.data.remote.mapHttpError
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.PaymentNoticeDto
import online.renlenex.app.data.remote.dto.SubscriptionDto

/**
 * Subscription and billing endpoints. Invoice and receipt documents are
 * returned as raw HTML.
 */
class SubscriptionApi(private val client: HttpClient) {

    suspend fun overview(): SubscriptionDto {
        val response = client.get("subscription")
        if (response.status.isSuccess()) return response.body()
        // Decoding the error body is best-effort: a body that does not parse as ApiErrorEnvelope
        // becomes null, so mapHttpError still receives the status code.
        val err = try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
        throw ApiException(mapHttpError(response.status.value, err))
    }

    /**
     * The id goes into the path unchanged, so id 42 requests subscription/invoices/42/document.
     */
    suspend fun invoiceHtml(id: Long): String =
        client.get("subscription/invoices/$id/document").htmlOrThrow()

    suspend fun receiptHtml(id: Long): String =
        client.get("subscription/receipts/$id/document").htmlOrThrow()

    suspend fun paymentNotice(body: PaymentNoticeDto) {
        val response = client.post("subscription/payment-notice") { setBody(body) }
        // Only a failed response is read; on success the response body is ignored.
        if (!response.status.isSuccess()) {
            val err = try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            throw ApiException(mapHttpError(response.status.value, err))
        }
    }
}
