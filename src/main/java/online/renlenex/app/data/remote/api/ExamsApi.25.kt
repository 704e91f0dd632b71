package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.AssessmentSchemeDto
import online.renlenex.app.data.remote.dto.SaveAssessmentSchemeRequestDto
import online.renlenex.app.data.remote.mapHttpError

/**
 * Calls the assessment-scheme endpoints. Any non-2xx status becomes an ApiException rather than a
 * returned value.
 */
class ExamsApi(private val client: HttpClient) {

    suspend fun updateAssessmentScheme(
        id: Long,
        request: SaveAssessmentSchemeRequestDto,
    ): AssessmentSchemeDto {
        val response = client.put("assessment-schemes/$id") {
            setBody(request)
        }
        if (!response.status.isSuccess()) {
            // An unreadable error body still yields an ApiException, just without the envelope.
            val env = try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            // The status code is always passed, so the error can still be mapped when the envelope
            // is null.
            throw ApiException(mapHttpError(response.status.value, env))
        }
        // Only reached on a 2xx status. The success body is decoded as the updated scheme.
        return response.body()
    }

    suspend fun deleteAssessmentScheme(id: Long) {
        val response = client.delete("assessment-schemes/$id")
        if (!response.status.isSuccess()) {
            // An unreadable error body still yields an ApiException, just without the envelope.
            val env = try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            throw ApiException(mapHttpError(response.status.value, env))
        }
        // Reading the body as Unit discards the content of a successful delete.
        response.body<Unit>()
    }

}
