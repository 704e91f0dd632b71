package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.mapHttpError
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.PayrollOverviewDto
import online.renlenex.app.data.remote.dto.SalaryComponentDto

class PayrollApi(private val client: HttpClient) {

    suspend fun overview(campusId: Long?): PayrollOverviewDto {
        val response = client.get("payroll/overview") {
            // A null campusId leaves the query parameter out entirely rather than sending an empty
            // value.
            campusId?.let { parameter("campusId", it) }
        }
        // Any non-2xx status throws here, so callers only ever receive a decoded overview.
        if (!response.status.isSuccess()) {
            // An unreadable error body still maps to an error by status code.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // Decoding happens only after the status check, so an error body is never parsed as the
        // DTO.
        return response.body<PayrollOverviewDto>()
    }

    suspend fun components(campusId: Long?): List<SalaryComponentDto> {
        val response = client.get("payroll/components") {
            campusId?.let { parameter("campusId", it) }
        }
        if (!response.status.isSuccess()) {
            // An unreadable error body still maps to an error by status code.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // An empty JSON array yields an empty list, not an error.
        return response.body<List<SalaryComponentDto>>()
    }
}
