package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.isSuccess

import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.CreateSalaryRunRequestDto
import online.renlenex.app.data.remote.dto.SalaryRunDto
import online.renlenex.app.data.remote.dto.SalaryRunSummaryDto
import online.renlenex.app.data.remote.mapHttpError

// On a failed status the error envelope is read if possible (null when it can't be parsed)
// and turned into an ApiException.
class PayrollApi(private val client: HttpClient) {
    /** Lists salary runs, optionally only those of one campus. */
    suspend fun runs(campusId: Long?): List<SalaryRunSummaryDto> =
        client.get { url("payroll/runs"); campusId?.let { parameter("campusId", it) } }
            .let { if (!it.status.isSuccess()) throw ApiException(mapHttpError(it.status.value, try { it.body<ApiErrorEnvelope>() } catch (e: Exception) { null })); it.body() }

    /** Creates a salary run from the given request. */
    suspend fun createRun(request: CreateSalaryRunRequestDto): SalaryRunDto =
        client.post { url("payroll/runs"); setBody(request) }
            .let { if (!it.status.isSuccess()) throw ApiException(mapHttpError(it.status.value, try { it.body<ApiErrorEnvelope>() } catch (e: Exception) { null })); it.body() }

}
