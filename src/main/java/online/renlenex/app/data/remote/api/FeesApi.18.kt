package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.bodyAsText
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.CollectionSummaryResponseDto
import online.renlenex.app.data.remote.mapHttpError

class FeesApi(
    private val client: HttpClient,
) {
    /**
     * Throws ApiException for any non-2xx status; only a successful response is decoded as the
     * summary.
     */
    suspend fun collectionSummary(campusId: Long? = null): CollectionSummaryResponseDto {
        val response = client.get("fees/collection-summary") {
            // A null campusId omits the parameter entirely rather than sending an empty value.
            campusId?.let { parameter("campusId", it) }
        }
        if (!response.status.isSuccess()) {
            // An unreadable error body still yields an ApiException, just without an envelope.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            // The raw status code is passed so the error still maps when the envelope is null.
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.body()
    }

    /**
     * Returns the rendered receipt HTML for [paymentId] in the requested [format].
     */
    suspend fun receiptHtml(paymentId: Long, format: String): String {
        val response = client.get("fees/receipts/$paymentId/print") {
            parameter("format", format)
        }
        return response.bodyAsText()
    }
}
