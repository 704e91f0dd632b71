package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.StoreStockDto
import online.renlenex.app.data.remote.mapHttpError

class StoreApi(private val client: HttpClient) {

    /** GET `store/stock` — `?campusId=` & `?attention=true` optional. */
    suspend fun stock(
        campusId: Long? = null,
        attention: Boolean = false,
    ): StoreStockDto {
        val response = client.get("store/stock") {
            // A null campusId leaves the parameter out instead of sending an empty value.
            campusId?.let { parameter("campusId", it) }
            // A false attention flag sends no parameter at all, so the query never carries
            // attention=false.
            if (attention) parameter("attention", true)
        }
        if (!response.status.isSuccess()) {
            // An unreadable error body still yields an ApiException, just without the envelope.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // Only 2xx responses reach here and are decoded as StoreStockDto.
        return response.body()
    }

}
