package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.HttpResponse
import io.ktor.http.isSuccess

import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.mapHttpError
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.ResolvedSchemeDto

class ExamsApi(private val client: HttpClient) {

    // ── Assessment schemes ────────────

    suspend fun resolveScheme(
        campusId: Long?,
        classId: Long?,
        subjectId: Long?,
        academicYear: String?,
    ): ResolvedSchemeDto {
        val resp: HttpResponse = client.get("assessment-schemes/resolve") {
            // Null filters are left out of the query entirely rather than sent empty, so the
            // server only sees the criteria the caller actually supplied.
            campusId?.let { parameter("campusId", it) }
            classId?.let { parameter("classId", it) }
            subjectId?.let { parameter("subjectId", it) }
            academicYear?.let { parameter("academicYear", it) }
        }
        if (!resp.status.isSuccess()) {
            // An unreadable error body still yields an ApiException, just without an envelope.
            val env = try {
                resp.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(resp.status.value, env))
        }
        // Only reached on a 2xx status, so the body is parsed as ResolvedSchemeDto only for
        // successful responses.
        return resp.body()
    }

}
