package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.StudentDocumentRequestDto
import online.renlenex.app.data.remote.mapHttpError

class StudentsApi(private val client: HttpClient) {

    /** PUT /students/{id}/documents/{docType} */
    public suspend fun putDocument(
        studentId: Long,
        docType: String,
        request: StudentDocumentRequestDto,
    ) {
        val response = client.put("students/$studentId/documents/$docType") {
            setBody(request)
        }
        // Any 2xx status counts as success and the response body is never read; every other status
        // ends in an ApiException.
        if (!response.status.isSuccess()) {
            // An unreadable error body is reported without an envelope.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            // The numeric status always reaches mapHttpError, with or without an envelope.
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
    }
}
