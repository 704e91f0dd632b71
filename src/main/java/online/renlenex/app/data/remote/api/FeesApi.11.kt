package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.LateFeeRuleResponseDto
import online.renlenex.app.data.remote.dto.SaveLateFeeRuleRequestDto
import online.renlenex.app.data.remote.mapHttpError

class FeesApi(private val client: HttpClient) {

    // Late-fee rules
    suspend fun saveLateFeeRule(request: SaveLateFeeRuleRequestDto): LateFeeRuleResponseDto {
        val response = client.put("fees/late-fee-rule") { setBody(request) }
        // Checked before decoding, so an error payload is never parsed as a
        // LateFeeRuleResponseDto.
        if (!response.status.isSuccess()) {
            // An unreadable error body still yields an ApiException, just without the envelope
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // Only reached on a success status; a decoding failure here propagates as-is rather than
        // as an ApiException.
        return response.body()
    }

}
