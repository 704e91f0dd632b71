package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.HttpResponse
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.ResultRunDto
import online.renlenex.app.data.remote.mapHttpError

public class ExamsApi(private val client: HttpClient) {

    public suspend fun resultRuns(
        campusId: Long? = null,
        examId: Long? = null,
        classId: Long? = null,
        academicYear: String? = null,
    ): List<ResultRunDto> {
        val response: HttpResponse = client.get("result-runs") {
            // A null filter adds no query parameter at all, so the request carries only the
            // filters the caller set.
            campusId?.let { parameter("campusId", it) }
            examId?.let { parameter("examId", it) }
            classId?.let { parameter("classId", it) }
            academicYear?.let { parameter("academicYear", it) }
        }
        if (!response.status.isSuccess()) {
            // An unreadable error body still yields an ApiException, just without the envelope.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // Reached only for a 2xx status, so an error body is never parsed as a result-run list.
        return response.body()
    }

}
