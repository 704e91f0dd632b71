package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.parameter
import io.ktor.client.request.request
import io.ktor.client.request.url
import io.ktor.http.HttpMethod
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.ParentAttendanceDto
import online.renlenex.app.data.remote.mapHttpError

class ParentApi(private val client: HttpClient) {

    // Sends a GET for a child's attendance, optionally filtered by date range, and returns
    // the parsed body or throws an ApiException mapped from the status and error envelope.
    suspend fun attendance(studentId: Long, from: String?, to: String?): ParentAttendanceDto {
        val response = client.request {
            method = HttpMethod.Get; url("parent/children/$studentId/attendance")
            // A null bound adds no query parameter at all, leaving that side of the range
            // unfiltered.
            from?.let { parameter("from", it) }; to?.let { parameter("to", it) }
        }
        // An error body that fails to parse as an envelope becomes null, so a non-JSON error still
        // raises an ApiException instead of a parse error.
        if (!response.status.isSuccess()) throw ApiException(mapHttpError(response.status.value, try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }))
        return response.body()
    }

}
