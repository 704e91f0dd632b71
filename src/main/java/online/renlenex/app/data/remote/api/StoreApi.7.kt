package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.CreateStorePurchaseRequestDto
import online.renlenex.app.data.remote.dto.StorePurchaseDto
import online.renlenex.app.data.remote.mapHttpError

/**
 * Store purchase endpoints. A non-success response becomes an [ApiException];
 * an error body that cannot be read is mapped with a null envelope.
 */
class StoreApi(private val client: HttpClient) {

    suspend fun purchases(campusId: Long?): List<StorePurchaseDto> {
        val response = client.get("store/purchases") {
            // A null campusId leaves the parameter off the request entirely instead of sending an
            // empty value.
            campusId?.let { parameter("campusId", it) }
        }
        if (!response.status.isSuccess()) {
            // An unreadable error body is swallowed so the HTTP status alone still produces an
            // ApiException, not a parsing error.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.body()
    }

    /**
     * Shares the list's path and differs only by POST; success is read as one StorePurchaseDto.
     */
    suspend fun receive(request: CreateStorePurchaseRequestDto): StorePurchaseDto {
        val response = client.post("store/purchases") {
            setBody(request)
        }
        if (!response.status.isSuccess()) {
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.body()
    }
}
