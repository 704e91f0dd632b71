package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.mapHttpError
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.ParentReplyRequestDto
import online.renlenex.app.data.remote.dto.ParentReplyResponseDto
import online.renlenex.app.data.remote.dto.RegisterDeviceRequestDto

class ParentApi(private val client: HttpClient) {

    /**
     * Returns the parsed reply only for a 2xx status; any other status throws ApiException built
     * from the status code and, when it can be read, the error envelope.
     */
    suspend fun reply(messageId: Long, body: String): ParentReplyResponseDto {
        val response = client.post("parent/inbox/$messageId/reply") {
            setBody(ParentReplyRequestDto(body = body))
        }
        if (response.status.isSuccess()) return response.body()
        // An unreadable or missing error body still yields an ApiException, just without the envelope.
        val envelope = try {
            response.body<ApiErrorEnvelope>()
        } catch (e: Exception) {
            // Any parse failure is swallowed so the HTTP status, not the decoding error, decides
            // what the caller sees.
            null
        }
        throw ApiException(mapHttpError(response.status.value, envelope))
    }

    /** Registers a push token for this device. */
    suspend fun registerDevice(pushToken: String, platform: String) {
        client.post("parent/devices") {
            setBody(RegisterDeviceRequestDto(pushToken = pushToken, platform = platform))
        }
    }

    /** Removes a registered push token. */
    suspend fun forgetDevice(pushToken: String) {
        client.delete("parent/devices") {
            // The token goes in the query string because this DELETE sends no body.
            parameter("pushToken", pushToken)
        }
    }
}
