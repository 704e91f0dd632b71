package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.isSuccess

import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.mapHttpError
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.ExamReviewDto
import online.renlenex.app.data.remote.dto.SendBackRequestDto

class ExamsApi(
    private val client: HttpClient,
) {
    /**
     * Sends a subject of a class back (POST exams/{id}/classes/{cid}/subjects/{sid}/send-back).
     */
    suspend fun sendBack(
        examId: Long,
        classId: Long,
        subjectId: Long,
        request: SendBackRequestDto,
    ): ExamReviewDto =
        client.post("exams/$examId/classes/$classId/subjects/$subjectId/send-back") {
            setBody(request)
        }.parseReview()

    /**
     * Publishes a class (POST exams/{id}/classes/{cid}/publish).
     */
    suspend fun publishClass(examId: Long, classId: Long): ExamReviewDto =
        client.post("exams/$examId/classes/$classId/publish").parseReview()

    // Decodes the review, or throws an ApiException built from the status and the error body, if readable.
    private suspend fun HttpResponse.parseReview(): ExamReviewDto {
        if (!status.isSuccess()) {
            // An unreadable or empty error body yields null instead of throwing, so the status
            // code still reaches mapHttpError and the caller always gets an ApiException.
            val err = try { body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            throw ApiException(mapHttpError(status.value, err))
        }
        // Only 2xx responses reach this point; if a success body fails to decode, that error
        // propagates as is and is not wrapped in ApiException.
        return body()
    }
}
