package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.HttpResponse
import io.ktor.http.isSuccess

import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.ClassStudentSubjectsDto
import online.renlenex.app.data.remote.mapHttpError

class ExamsApi(private val client: HttpClient) {

    /**
     * Subjects the students of a class take, via `GET /classes/{classId}/student-subjects`.
     * Pass [academicYear] to scope to one academic year, or null to omit the filter.
     * A non-success response is turned into an [ApiException], using the error envelope
     * from the body when it can be read.
     */
    suspend fun studentSubjects(classId: Long, academicYear: String?): ClassStudentSubjectsDto {
        val response: HttpResponse = client.get("classes/$classId/student-subjects") {
            // When null, the parameter is left out entirely rather than sent empty.
            if (academicYear != null) parameter("academicYear", academicYear)
        }
        if (!response.status.isSuccess()) {
            // If the error body is missing or not an envelope, reading it must not hide the HTTP
            // failure, so any read error becomes null and the status code alone drives the
            // mapping.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (_: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.body<ClassStudentSubjectsDto>()
    }

}
