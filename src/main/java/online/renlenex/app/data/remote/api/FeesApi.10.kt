package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.HttpResponse
import io.ktor.http.isSuccess

import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.mapHttpError
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.BalanceResponseDto
import online.renlenex.app.data.remote.dto.ClientConfigDto
import online.renlenex.app.data.remote.dto.CreateOrderResponse
import online.renlenex.app.data.remote.dto.FeesResponseDto
import online.renlenex.app.data.remote.dto.LateFeeRuleResponseDto
import online.renlenex.app.data.remote.dto.ParentFeeSummaryResponseDto
import online.renlenex.app.data.remote.dto.ReceiptDto
import online.renlenex.app.data.remote.dto.VerifyPaymentResponse

// ─────────────────────────────────────────────────────────────────────────────
// FeesApi
//
// Fee endpoints used by the app:
//   GET   fees/me/alloc-fees, fees/me/receipt, users/me/app-config
//   POST  fees/me/payments/create-order, fees/me/payments/verify
//   PATCH fees/me/payments/{id}/cancel
//   GET   fees/parent/me
//   GET   fees/late-fee-rule[?campusId=]
// ─────────────────────────────────────────────────────────────────────────────
class FeesApi(private val client: HttpClient) {

    /**
     * Fetches the student's combined fee record.
     */
    suspend fun getMyAllocFees(): FeesResponseDto =
        getIdOrThrow("fees/me/alloc-fees")

    /**
     * Fetches the parent's fee summary.
     */
    suspend fun getParentFeeSummary(): ParentFeeSummaryResponseDto =
        getIdOrThrow("fees/parent/me")

    /**
     * Returns the fee entries of [getMyAllocFees].
     */
    suspend fun getAllocFees(): List<BalanceResponseDto> = getMyAllocFees().fees

    /**
     * Creates a Razorpay order for the given amount and receipt number.
     */
    suspend fun createRazorpayOrder(amountR: Long, receiptNo: String): CreateOrderResponse =
        postIdOrThrow("fees/me/payments/create-order") {
            // These values go in the URL query string, not a request body, even though this is a
            // POST.
            parameter("amountR", amountR)
            parameter("receiptNo", receiptNo)
        }

    /**
     * Sends the Razorpay order, payment and signature for verification.
     */
    suspend fun verifyRazorpayPayment(
        orderId: String,
        paymentId: String,
        signature: String,
        feeId: Long,
    ): VerifyPaymentResponse = postIdOrThrow("fees/me/payments/verify") {
        // All four values go in the query string. feeId ties the verified Razorpay payment to one
        // fee entry.
        parameter("orderId", orderId)
        parameter("paymentId", paymentId)
        parameter("signature", signature)
        parameter("feeId", feeId)
    }

    /**
     * Cancels the pending payment identified by [feeId].
     */
    suspend fun cancelPendingPayment(feeId: Long): Unit = patchUnit(
        "fees/me/payments/$feeId/cancel"
    )

    /**
     * Fetches the student's receipt.
     */
    suspend fun getReceipt(): ReceiptDto = getIdOrThrow("fees/me/receipt")

    /**
     * Fetches the app's client configuration.
     */
    suspend fun getClientConfig(): ClientConfigDto = getIdOrThrow("users/me/app-config")

    /**
     * Fetches the active late-fee rule.
     *
     * On a non-success status the error envelope is read (if it can be) and an
     * [ApiException] built from the mapped HTTP error is thrown.
     *
     * @param campusId optional campus filter; omitted from the query param when null.
     */
    suspend fun getLateFeeRule(campusId: Long? = null): LateFeeRuleResponseDto {
        val response: HttpResponse = client.get("fees/late-fee-rule") {
            // When campusId is null the key is left out entirely; the query never carries an empty
            // "campusId=".
            if (campusId != null) parameter("campusId", campusId)
        }
        // The status is checked before reading the body, so an error body is never decoded as
        // LateFeeRuleResponseDto.
        if (!response.status.isSuccess()) {
            // A non-JSON or differently shaped error body must not hide the status code, so a
            // failed parse leaves the envelope null and mapHttpError still gets the status.
            val envelope: ApiErrorEnvelope? = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // Only reached on a 2xx status.
        return response.body()
    }

}
