package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.ExamSubjectsDto
import online.renlenex.app.data.remote.dto.SetExamComponentsRequestDto
import online.renlenex.app.data.remote.mapHttpError

public class ExamsApi(
    private val client: HttpClient,
) {
    // Sends the components for an exam's subject in a class, then reads the
    // success body or maps the error response.
    public suspend fun setComponents(
        examId: Long,
        classId: Long,
        subjectId: Long,
        request: SetExamComponentsRequestDto,
    ): ExamSubjectsDto {
        val response = client.put("exams/$examId/classes/$classId/subjects/$subjectId/components") { setBody(request) }
        if (!response.status.isSuccess()) {
            // An unreadable error body is treated as no envelope.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            // The status code goes along with the envelope, so the error can still be mapped when
            // the envelope is null.
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // Reached only on a 2xx status; the body is decoded as ExamSubjectsDto, taken from the
        // return type.
        return response.body()
    }
}
