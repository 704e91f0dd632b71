package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.AddChargeRequestDto
import online.renlenex.app.data.remote.dto.AddChargeResponseDto
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.mapHttpError

// addCharge posts a new charge for a student and turns failed responses into an ApiException.
class FeesApi(private val client: HttpClient) {
    suspend fun addCharge(studentId: Long, request: AddChargeRequestDto): AddChargeResponseDto {
        val response = client.post("students/$studentId/charges") { setBody(request) }
        if (!response.status.isSuccess()) {
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // Reached only for 2xx statuses.
        return response.body()
    }
}
