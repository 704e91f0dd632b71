package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.StoreExchangeRequestDto
import online.renlenex.app.data.remote.dto.StorePurchaseLineViewDto
import online.renlenex.app.data.remote.mapHttpError

class StoreApi(private val client: HttpClient) {

    /**
     * Posts a store exchange for the student and returns the purchased lines.
     * A non-success status is turned into an [ApiException], using the error envelope if it can be read.
     */
    suspend fun exchange(studentId: Long, request: StoreExchangeRequestDto): List<StorePurchaseLineViewDto> {
        val response = client.post("students/$studentId/store/exchanges") {
            setBody(request)
        }
        if (!response.status.isSuccess()) {
            // The error body may be empty or not an envelope, so a read failure becomes null and
            // the status code still reaches mapHttpError instead of a parse error escaping.
            val env = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, env))
        }
        // Read failures on a success response are not caught here and reach the caller.
        return response.body<List<StorePurchaseLineViewDto>>()
    }
}
