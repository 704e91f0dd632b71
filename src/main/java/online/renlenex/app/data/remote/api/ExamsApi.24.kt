package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess

import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.AssessmentSchemeDto
import online.renlenex.app.data.remote.dto.SaveAssessmentSchemeRequestDto
import online.renlenex.app.data.remote.mapHttpError

class ExamsApi(
    private val client: HttpClient,
) {
    /**
     * Returns the created scheme on any 2xx status. Any other status throws ApiException built
     * from the status code and, when it parses, the error envelope.
     */
    suspend fun createAssessmentScheme(request: SaveAssessmentSchemeRequestDto): AssessmentSchemeDto {
        val response = client.post("assessment-schemes") {
            setBody(request)
        }
        if (!response.status.isSuccess()) {
            // An unreadable error body still maps to an error, just without the envelope.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // A success body that fails to decode throws from body() directly, not as ApiException.
        return response.body()
    }
}
