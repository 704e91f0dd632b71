/*
 * Sends image bytes to the server's uploads endpoint as a one-part multipart form and returns the
 * parsed upload response, or throws an ApiException built from the status code and any readable
 * error envelope.
 */
package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.forms.formData
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.isSuccess

import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.UploadResponseDto
import online.renlenex.app.data.remote.mapHttpError

class UploadApi(private val client: HttpClient) {

    /**
     * Uploads raw image bytes to POST /uploads (multipart, field "file").
     */
    suspend fun uploadImage(
        bytes: ByteArray,
        filename: String = "image",
        purpose: String? = null,
    ): UploadResponseDto {
        val response = client.post("uploads") {
            // A null purpose leaves the query parameter out entirely rather than sending it empty.
            if (purpose != null) parameter("purpose", purpose)
            setBody(
                MultiPartFormDataContent(
                    formData {
                        // The part is always typed as octet-stream, whatever the image format.
                        append("file", bytes, Headers.build {
                            append(HttpHeaders.ContentType, "application/octet-stream")
                            // The filename goes into the header verbatim between quotes and
                            // defaults to "image".
                            append(HttpHeaders.ContentDisposition, "filename=\"$filename\"")
                        })
                    },
                ),
            )
        }
        // Any non-2xx status takes this branch.
        if (!response.status.isSuccess()) {
            // An unreadable error body still yields an ApiException, just without the envelope.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // This is only reached on a success status, so the body is read as the upload DTO.
        return response.body<UploadResponseDto>()
    }
}
