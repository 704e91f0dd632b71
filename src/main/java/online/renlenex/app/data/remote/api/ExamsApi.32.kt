package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.SaveMarksRequestDto
import online.renlenex.app.data.remote.dto.SaveMarksResponseDto
import online.renlenex.app.data.remote.mapHttpError

class ExamsApi(private val client: HttpClient) {

    // Posts the marks for an exam and class; a failed response becomes an ApiException,
    // built from the error envelope when the body can be read as one.
    suspend fun saveMarks(
        examId: Long,
        classId: Long,
        request: SaveMarksRequestDto,
    ): SaveMarksResponseDto {
        val response: HttpResponse = client.post("exams/$examId/classes/$classId/marks") { setBody(request) }
        // Only 2xx responses are read as SaveMarksResponseDto; any other status goes on to the
        // error path.
        if (response.status.isSuccess()) return response.body()
        // An unreadable or empty error body gives a null envelope, so mapHttpError works from the
        // status code alone and no parse exception escapes.
        val envelope = try { response.body<ApiErrorEnvelope>() } catch (_: Exception) { null }
        throw ApiException(mapHttpError(response.status.value, envelope))
    }
}
