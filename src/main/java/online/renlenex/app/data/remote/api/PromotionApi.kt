/*
 * Wraps two POST endpoints for promoting students and rolling a promotion back. Each call sends
 * its request through the injected Ktor client and returns the decoded body on a success status.
 * Any other status is turned into a thrown ApiException built by mapHttpError from the status code
 * and any parsed error envelope.
 */
package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess

import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.mapHttpError
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.PromoteStudentsRequestDto
import online.renlenex.app.data.remote.dto.PromoteStudentsResponseDto
import online.renlenex.app.data.remote.dto.RollbackResponseDto

class PromotionApi(
    private val client: HttpClient,
) {
    /**
     * The path is relative, so the target host depends on how the injected client was configured.
     */
    suspend fun promote(request: PromoteStudentsRequestDto): PromoteStudentsResponseDto {
        val response = client.post("students/promote") {
            setBody(request)
        }
        if (!response.status.isSuccess()) {
            // An unreadable error body still yields an ApiException, just without envelope details
            val error = try {
                response.body<ApiErrorEnvelope>()
            } catch (_: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, error))
        }
        return response.body()
    }

    suspend fun rollback(studentId: Long): RollbackResponseDto {
        // Sends no body; the student is picked only by the id in the path, so id 42 posts to
        // students/42/promote/rollback.
        val response = client.post("students/$studentId/promote/rollback")
        // Only codes 200 through 299 count as success; a 404, for example, goes to mapHttpError.
        if (!response.status.isSuccess()) {
            val error = try {
                response.body<ApiErrorEnvelope>()
            } catch (_: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, error))
        }
        return response.body()
    }
}
