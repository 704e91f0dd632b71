package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.SalaryRunDto
import online.renlenex.app.data.remote.mapHttpError

class PayrollApi(private val client: HttpClient) {

    /**
     * Posts to the run's refresh endpoint with no body and returns the refreshed run.
     * Throws [ApiException] on a non-success status; the error envelope is parsed if possible.
     */
    suspend fun refresh(id: Long): SalaryRunDto {
        val resp = client.post("payroll/runs/$id/refresh")
        if (!resp.status.isSuccess()) {
            // A body that is not a valid envelope must not hide the HTTP status, so any parse
            // failure becomes null and the status alone picks the error.
            val env = try { resp.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            throw ApiException(resp.status.value.mapHttpError(env))
        }
        // A failure to decode the run here propagates as is and is not wrapped in ApiException.
        return resp.body()
    }

    /** Posts to the run's finalize endpoint and returns the resulting run. */
    suspend fun finalize(id: Long): SalaryRunDto {
        val resp = client.post("payroll/runs/$id/finalize")
        if (!resp.status.isSuccess()) {
            val env = try { resp.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            throw ApiException(resp.status.value.mapHttpError(env))
        }
        return resp.body()
    }

}
