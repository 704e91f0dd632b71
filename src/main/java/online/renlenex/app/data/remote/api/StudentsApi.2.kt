package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess

import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.CreateStudentRequestDto
import online.renlenex.app.data.remote.dto.StudentCreatedDto
import online.renlenex.app.data.remote.dto.StudentDetailDto
import online.renlenex.app.data.remote.mapHttpError

class StudentsApi(
    private val client: HttpClient,
) {
    /**
     * Any non-2xx status throws ApiException rather than returning. The success body is decoded
     * only after this check, so an error payload is never parsed as StudentCreatedDto.
     */
    suspend fun create(request: CreateStudentRequestDto): StudentCreatedDto {
        val response = client.post("students") {
            setBody(request)
        }
        if (!response.status.isSuccess()) {
            // An error body that cannot be read maps to a null envelope.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.body()
    }

    suspend fun get(id: Long): StudentDetailDto {
        // The id goes into the path unchecked, so a zero or negative id is still sent and any
        // rejection comes back as an HTTP error status.
        val response = client.get("students/$id")
        if (!response.status.isSuccess()) {
            // An error body that cannot be read maps to a null envelope.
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
