package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.ParentHomeworkDto
import online.renlenex.app.data.remote.dto.ParentInboxDto
import online.renlenex.app.data.remote.mapHttpError

class ParentApi(private val client: HttpClient) {

    /** GET parent/children/{studentId}/homework with optional from and to query parameters */
    suspend fun homework(studentId: Long, from: String?, to: String?): ParentHomeworkDto {
        val response = client.get("parent/children/$studentId/homework") {
            // A null bound leaves that parameter off the request entirely rather than sending it
            // empty.
            from?.let { parameter("from", it) }
            to?.let { parameter("to", it) }
        }
        // The status is checked before the body is read, so an error response is never decoded as
        // ParentHomeworkDto.
        if (!response.status.isSuccess()) {
            // An unreadable error body maps with no envelope
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // The body type is taken from the declared return type.
        return response.body()
    }

    /** GET parent/inbox */
    suspend fun inbox(): ParentInboxDto {
        val response = client.get("parent/inbox")
        // Same handling as homework: the status code plus any parsed envelope become an
        // ApiException.
        if (!response.status.isSuccess()) {
            // An unreadable error body maps with no envelope
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.body()
    }

}
