package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.ExamCandidatesDto
import online.renlenex.app.data.remote.mapHttpError

class ExamsApi(private val client: HttpClient) {

    suspend fun candidates(examId: Long, classId: Long?): ExamCandidatesDto {
        val response = client.get("exams/$examId/candidates") {
            // A null classId sends no classId parameter at all, rather than an empty one.
            classId?.let { parameter("classId", it) }
        }
        // Any non-2xx status throws here, so the body is decoded as ExamCandidatesDto only on
        // success.
        if (!response.status.isSuccess()) {
            // An error body that cannot be read is treated as absent.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.body()
    }

}
