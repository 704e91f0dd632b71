package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.mapHttpError
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.StudentPhotoRequestDto

class StudentsApi(private val client: HttpClient) {

    /**
     * Uploads a photo. Non-2xx responses surface [ApiException] via the shared
     * error mapper.
     */
    suspend fun putPhoto(
        studentId: Long,
        request: StudentPhotoRequestDto,
    ) {
        val response = client.put("students/$studentId/photo") { setBody(request) }
        // Any 2xx status counts as success, and the response body is never read in that case.
        if (response.status.isSuccess()) return
        // The error envelope is optional; an unreadable body maps to a null envelope.
        val envelope = try {
            response.body<ApiErrorEnvelope>()
        } catch (e: Exception) {
            null
        }
        // The status code is always passed, so the mapper can still classify the failure when the
        // envelope is null.
        throw ApiException(mapHttpError(response.status.value, envelope))
    }

    /**
     * Fetches the admission letter for a student and returns the response body as text.
     */
    suspend fun admissionLetterHtml(id: Long): String {
        // The body text is returned whatever the response status.
        val response = client.get("students/$id/admission-letter")
        return response.bodyAsText()
    }

}
