package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.ExamSubjectsDto
import online.renlenex.app.data.remote.dto.SetExamSubjectsRequestDto
import online.renlenex.app.data.remote.mapHttpError

class ExamsApi(private val client: HttpClient) {

    // Puts the subjects of an exam for a class and returns them, or throws an ApiException on failure.
    suspend fun setPapers(
        examId: Long,
        classId: Long,
        request: SetExamSubjectsRequestDto,
    ): ExamSubjectsDto {
        val response = client.put("exams/$examId/classes/$classId/subjects") { setBody(request) }
        // Any 2xx status is decoded as ExamSubjectsDto.
        if (response.status.isSuccess()) return response.body()
        // An error body that is missing or not an envelope becomes null, so the ApiException still
        // carries the status code.
        val envelope = try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
        throw ApiException(mapHttpError(response.status.value, envelope))
    }
}
