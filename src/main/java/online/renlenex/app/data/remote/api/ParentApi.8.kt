package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.statement.HttpResponse
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.mapHttpError
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.ReportCardDto
import online.renlenex.app.data.remote.dto.StudentResultsDto

// Decodes a successful response as T; otherwise reads the error envelope (if any) and throws.
private suspend inline fun <reified T : Any> HttpResponse.bodyOrThrow(): T {
    if (status.isSuccess()) return body<T>()
    // A malformed or non-JSON error body must not hide the HTTP failure, so parse errors fall back
    // to null and the status code alone is mapped.
    val errorBody = try {
        body<ApiErrorEnvelope>()
    } catch (e: Exception) {
        null
    }
    throw ApiException(mapHttpError(status.value, errorBody))
}

/**
 * Every call throws ApiException on a non-2xx status instead of returning a value.
 */
class ParentApi(private val client: HttpClient) {

    suspend fun results(studentId: Long): StudentResultsDto =
        client.get("parent/children/$studentId/results").bodyOrThrow()

    suspend fun reportCard(studentId: Long): ReportCardDto =
        client.get("parent/children/$studentId/report-card").bodyOrThrow()

}
