package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.mapHttpError
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.AssignServiceRequestDto
import online.renlenex.app.data.remote.dto.StudentServiceResponseDto

class FeesApi(private val client: HttpClient) {

    /** Assign a fee service to a student. */
    suspend fun assignService(
        studentId: Long,
        request: AssignServiceRequestDto,
    ): StudentServiceResponseDto {
        val response = client.post("students/$studentId/services") { setBody(request) }
        // Status is checked before decoding, because reading an error reply as the success DTO
        // would fail with a parse error instead of the mapped ApiException.
        if (!response.status.isSuccess()) {
            // An error body that cannot be parsed is passed on as null.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // A malformed success body throws from body(), not as ApiException.
        return response.body()
    }

    /** All fee services assigned to a student. */
    suspend fun studentServices(
        studentId: Long,
    ): List<StudentServiceResponseDto> {
        val response = client.get("students/$studentId/services")
        // Same error handling as assignService: any non-2xx status always throws.
        if (!response.status.isSuccess()) {
            // An error body that cannot be parsed is passed on as null.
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
