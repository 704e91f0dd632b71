package online.renlenex.app.data.remote.api

import androidx.compose.runtime.internal.StabilityInferred

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.url
import io.ktor.http.isSuccess

import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.GuardianDuesResponseDto
import online.renlenex.app.data.remote.dto.ReceiptResponseDto
import online.renlenex.app.data.remote.mapHttpError

@StabilityInferred(parameters = 0)
class FeesApi(private val client: HttpClient) {

    /** Fetch the receipt for a payment. */
    suspend fun getReceipt(paymentId: Long): ReceiptResponseDto {
        val response = client.get { url("fees/receipts/$paymentId") }
        if (!response.status.isSuccess()) {
            // A missing or unparseable error body must not hide the HTTP failure, so it becomes
            // null and mapHttpError still gets the status code.
            val envelope = try { response.call.body<ApiErrorEnvelope>() } catch (_: Exception) { null }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // Decoding as the success DTO happens only after a 2xx status.
        return response.call.body()
    }

    /**
     * Fetch a guardian's outstanding dues. [amount] is sent as a query
     * parameter only when given.
     */
    suspend fun guardianDues(guardianId: Long, amount: String? = null): GuardianDuesResponseDto {
        val response = client.get {
            url("fees/guardians/$guardianId/dues")
            // A null amount leaves the parameter out entirely, rather than sending it empty.
            amount?.let { parameter("amount", it) }
        }
        if (!response.status.isSuccess()) {
            val envelope = try { response.call.body<ApiErrorEnvelope>() } catch (_: Exception) { null }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.call.body()
    }
}
