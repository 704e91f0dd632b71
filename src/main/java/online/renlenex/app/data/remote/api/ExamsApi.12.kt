package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.ExamDto
import online.renlenex.app.data.remote.mapHttpError

/**
 * Both calls either return the parsed ExamDto or throw ApiException for any non-2xx status.
 */
class ExamsApi(private val client: HttpClient) {
    suspend fun publish(examId: Long): ExamDto {
        val response = client.post("exams/$examId/publish")
        if (!response.status.isSuccess()) {
            // The error body is optional; an unreadable one is passed on as null.
            val ev = @Suppress("TooGenericExceptionCaught") try {
                response.call.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            // Thrown even when the envelope is null, so the status code alone must be enough to
            // build the error.
            throw ApiException(mapHttpError(response.status.value, ev))
        }
        // Only reached on 2xx; a parse failure here is not caught and propagates as is.
        return response.call.body<ExamDto>()
    }

    suspend fun unpublish(examId: Long): ExamDto {
        val response = client.post("exams/$examId/unpublish")
        if (!response.status.isSuccess()) {
            // The error body is optional; an unreadable one is passed on as null.
            val ev = @Suppress("TooGenericExceptionCaught") try {
                response.call.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, ev))
        }
        return response.call.body<ExamDto>()
    }

}
