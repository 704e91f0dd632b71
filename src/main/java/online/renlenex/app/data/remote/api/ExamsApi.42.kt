package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.ExamReviewDto
import online.renlenex.app.data.remote.dto.FinalResultSetupDto
import online.renlenex.app.data.remote.mapHttpError

class ExamsApi(private val client: HttpClient) {
    /** Undoes publishing of one class of an exam. */
    suspend fun unpublishClass(examId: Long, classId: Long): ExamReviewDto {
        val response = client.post("exams/$examId/classes/$classId/unpublish")
        if (!response.status.isSuccess()) {
            // An error body that cannot be read is passed on as null.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            // mapHttpError receives the raw status code even when the envelope is null.
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // Decoding errors here are not caught and reach the caller.
        return response.body()
    }

    /** Fetches the final result setup, optionally filtered by campus and academic year. */
    suspend fun finalResult(campusId: Long?, academicYear: String?): FinalResultSetupDto {
        val body = client.get("final-result") {
            // A null filter adds no query parameter at all, so the server sees it as absent rather
            // than empty.
            campusId?.let { parameter("campusId", it) }
            academicYear?.let { parameter("academicYear", it) }
        }
        // The status is checked before decoding so that an error reply becomes an ApiException,
        // never a decode of the error body as the setup.
        if (!body.status.isSuccess()) {
            // An error body that cannot be read is passed on as null.
            val envelope = try {
                body.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(body.status.value, envelope))
        }
        return body.body()
    }

}
