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
import online.renlenex.app.data.remote.dto.BillOneTimeFeesResultDto
import online.renlenex.app.data.remote.dto.EnrollmentDto
import online.renlenex.app.data.remote.dto.EnrollmentInputDto

/**
 * Every non-2xx response from these calls surfaces as ApiException, never as a returned value.
 */
class StudentsApi(private val client: HttpClient) {

    /**
     * POST students/{id}/enrollments with [request] as the body. On success returns the
     * [EnrollmentDto]; otherwise throws [ApiException] built from the status and the error
     * envelope (null when the envelope can't be read).
     */
    suspend fun enroll(id: Long, request: EnrollmentInputDto): EnrollmentDto {
        val response: HttpResponse = client.post("students/$id/enrollments") { setBody(request) }
        if (!response.status.isSuccess()) {
            // Any failure reading the error body becomes null, so an empty or malformed envelope
            // never hides the HTTP status behind a parsing exception.
            val envelope = try { response.body<ApiErrorEnvelope>() } catch (_: Exception) { null }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // A body that fails to parse here is not wrapped in ApiException.
        return response.body<EnrollmentDto>()
    }

    /**
     * POST students/{id}/admission-invoice with no body. On success returns the
     * [BillOneTimeFeesResultDto]; otherwise throws [ApiException] built from the status and the
     * error envelope (null when the envelope can't be read).
     */
    suspend fun billAdmissionFees(id: Long): BillOneTimeFeesResultDto {
        // The empty block sends no body; the id in the path is the only input.
        val response: HttpResponse = client.post("students/$id/admission-invoice") { }
        if (!response.status.isSuccess()) {
            val envelope = try { response.body<ApiErrorEnvelope>() } catch (_: Exception) { null }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.body<BillOneTimeFeesResultDto>()
    }

}
