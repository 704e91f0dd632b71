package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.statement.HttpResponse
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.ParentFeesDto
import online.renlenex.app.data.remote.dto.ParentLedgerEntryDto
import online.renlenex.app.data.remote.mapHttpError

class ParentApi(private val client: HttpClient) {

    suspend fun fees(studentId: Long): ParentFeesDto =
        client.get("parent/children/$studentId/fees").bodyOrThrow()

    suspend fun statement(studentId: Long): List<ParentLedgerEntryDto> =
        client.get("parent/children/$studentId/statement").bodyOrThrow()

    /**
     * Returns the decoded body on a successful status; otherwise reads the error
     * envelope (null if it can't be parsed) and throws the mapped [ApiException].
     */
    private suspend inline fun <reified T> HttpResponse.bodyOrThrow(): T {
        if (!status.isSuccess()) {
            // A body that fails to decode must not hide the HTTP failure, so the status code alone
            // still decides the thrown error.
            val envelope = try {
                body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(status.value, envelope))
        }
        // T comes from each caller's declared return type, such as List<ParentLedgerEntryDto> for
        // statement.
        return body()
    }
}
