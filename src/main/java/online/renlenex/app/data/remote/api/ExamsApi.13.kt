package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.url
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.FinalizePreviewDto
import online.renlenex.app.data.remote.mapHttpError

class ExamsApi(private val client: HttpClient) {

    /**
     * Requests the result-run preview for a class, optionally narrowed to an exam and an
     * academic year. A non-success status is turned into an [ApiException]; the error
     * envelope is passed along when it can be read, otherwise null.
     */
    suspend fun finalizePreview(
        classId: Long,
        examId: Long?,
        academicYear: String?,
    ): FinalizePreviewDto {
        val response =
            client.get {
                url("result-runs/preview")
                parameter("classId", classId)
                // A null filter adds no query parameter at all, so the server sees it as absent
                // rather than as an empty value.
                examId?.let { parameter("examId", it) }
                academicYear?.let { parameter("academicYear", it) }
            }
        if (!response.status.isSuccess()) {
            val envelope =
                try {
                    response.body<ApiErrorEnvelope>()
                } catch (e: Exception) {
                    null
                }
            throw ApiException(
                mapHttpError(
                    response.status.value,
                    envelope,
                ),
            )
        }
        // Reached only on success; a decoding failure here propagates to the caller.
        return response.body()
    }

}
