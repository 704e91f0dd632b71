package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.PageDto
import online.renlenex.app.data.remote.dto.StudentSummaryDto
import online.renlenex.app.data.remote.mapHttpError

class StudentsApi(private val client: HttpClient) {
    /**
     * Lists students, optionally filtered and sorted.
     *
     * [hasDues] asks for only students with dues and [admittedFrom] for admissions
     * from that value on; [sort] sets the list ordering. The optional filters are
     * sent only when set. A non-success response is turned into an [ApiException].
     */
    suspend fun list(
        search: String?,
        classId: Long?,
        status: String?,
        page: Int,
        size: Int,
        campusId: Long?,
        sort: String? = null,
        hasDues: Boolean = false,
        admittedFrom: String? = null,
    ): PageDto<StudentSummaryDto> {
        val response = client.get("students") {
            // A blank or whitespace-only search is dropped, so it lists the same as no search
            // rather than matching whitespace.
            search?.takeIf { it.isNotBlank() }?.let { parameter("search", it) }
            classId?.let { parameter("classId", it) }
            status?.let { parameter("status", it) }
            sort?.let { parameter("sort", it) }
            // False is never sent, so a false value and the default build the same request; there
            // is no way to ask for only students without dues.
            if (hasDues) parameter("hasDues", true)
            admittedFrom?.let { parameter("admittedFrom", it) }
            // Page and size are always sent, unlike the filters above.
            parameter("page", page)
            parameter("size", size)
            campusId?.let { parameter("campusId", it) }
        }
        if (!response.status.isSuccess()) {
            // The error body is optional; an unreadable one maps with no envelope.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            // The HTTP status code is always passed, even when the envelope is null.
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.body()
    }

}
