package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.ApplyTemplateRequestDto
import online.renlenex.app.data.remote.dto.ApplyTemplateResponseDto
import online.renlenex.app.data.remote.mapHttpError

class ExamsApi(
    private val client: HttpClient,
) {

    /**
     * Posts the request to the exam's apply endpoint and throws ApiException on any non-2xx
     * status.
     */
    suspend fun applyTemplate(examId: Long, request: ApplyTemplateRequestDto): ApplyTemplateResponseDto {
        val response = client.post("exams/$examId/components/apply") { setBody(request) }
        if (!response.status.isSuccess()) {
            // An error body that can't be parsed is treated as missing.
            val env: ApiErrorEnvelope? = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            // The status code is always passed, so mapHttpError still has something to go on when
            // env is null.
            throw ApiException(mapHttpError(response.status.value, env))
        }
        return response.body()
    }

}
