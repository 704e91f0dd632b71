package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.ClassGradeScalesDto
import online.renlenex.app.data.remote.dto.SetClassGradeScalesRequestDto
import online.renlenex.app.data.remote.mapHttpError

class ExamsApi(private val client: HttpClient) {
    /** Replaces the grade scales of a class; throws [ApiException] on a non-success status. */
    suspend fun setClassGradeScales(
        classId: Long,
        request: SetClassGradeScalesRequestDto,
    ): ClassGradeScalesDto {
        val response = client.put("classes/$classId/grade-scales") { setBody(request) }
        if (!response.status.isSuccess()) {
            // An error body that cannot be decoded is treated as absent.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            // The numeric status is always passed, so the error can still be mapped when the
            // envelope is null.
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // Reached only on a success status; a body that fails to decode here propagates uncaught
        // instead of becoming an ApiException.
        return response.body()
    }

}
