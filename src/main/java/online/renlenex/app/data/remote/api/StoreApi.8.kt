package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.mapHttpError
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.SetPurchaseCostRequestDto
import online.renlenex.app.data.remote.dto.StorePurchaseDto

class StoreApi(private val client: HttpClient) {

    /** Sets the cost of a purchase line and returns the updated purchase. */
    suspend fun setCost(lineId: Long, request: SetPurchaseCostRequestDto): StorePurchaseDto {
        val response = client.put("store/purchases/lines/$lineId/cost") { setBody(request) }
        // Any non-2xx status throws here, so the body is read as a purchase only on success.
        if (!response.status.isSuccess()) {
            // An error body that cannot be read is treated as absent.
            val envelope = try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            // When the error body could not be read, mapHttpError gets the status code with a null
            // envelope.
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.body()
    }
}
