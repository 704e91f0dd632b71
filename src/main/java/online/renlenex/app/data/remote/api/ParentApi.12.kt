package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.mapHttpError
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.ParentThreadDto

class ParentApi(private val client: HttpClient) {
    suspend fun markRead(messageId: Long) {
        client.post("parent/inbox/$messageId/read")
    }

    /**
     * Any status outside 2xx throws ApiException instead of returning a thread.
     */
    suspend fun thread(studentId: Long): ParentThreadDto {
        val response = client.get("parent/threads/$studentId")
        if (!response.status.isSuccess()) {
            // An error body that cannot be parsed still yields an error mapped from the status alone
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // Reached only on a 2xx status, so the body is read as the thread, not as an error
        // envelope.
        return response.body()
    }
}
