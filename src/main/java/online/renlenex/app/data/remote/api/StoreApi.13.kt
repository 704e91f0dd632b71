package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.StoreIssueRequestDto
import online.renlenex.app.data.remote.dto.StoreIssueResponseDto
import online.renlenex.app.data.remote.dto.StorePurchaseLineViewDto
import online.renlenex.app.data.remote.mapHttpError

// Reads the body as T on success; otherwise tries to read the error envelope
// and throws an ApiException built from the status code and that envelope.
private suspend inline fun <reified T> HttpResponse.unwrapOrThrow(): T {
    if (!status.isSuccess()) {
        val errorEnvelope = try {
            body<ApiErrorEnvelope>()
        } catch (e: Exception) {
            // An unreadable or non-envelope error body becomes null, so the status code still
            // yields an ApiException instead of a parse error hiding it.
            null
        }
        throw ApiException(mapHttpError(status.value, errorEnvelope))
    }
    // Only success statuses reach here; a body that doesn't match T throws from deserialization,
    // not as ApiException.
    return body<T>()
}

/**
 * Endpoint paths are relative, so the client must already carry the API base URL.
 */
class StoreApi(private val client: HttpClient) {

    /** POST store/issue. */
    suspend fun issue(request: StoreIssueRequestDto): StoreIssueResponseDto =
        client.post("store/issue") { setBody(request) }.unwrapOrThrow()

    /** GET students/{studentId}/store — the student's store purchases. */
    suspend fun studentPurchases(studentId: Long): List<StorePurchaseLineViewDto> =
        client.get("students/$studentId/store").unwrapOrThrow()

}
