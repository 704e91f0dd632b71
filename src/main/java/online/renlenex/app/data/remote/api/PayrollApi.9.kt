package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.SalaryRunDto
import online.renlenex.app.data.remote.dto.UpdateSalaryRunLineRequestDto
import online.renlenex.app.data.remote.mapHttpError

class PayrollApi(private val client: HttpClient) {

    // Decodes the body as T on success; otherwise throws an ApiException built from
    // the status and the error envelope, or null if the envelope can't be read.
    private suspend inline fun <reified T> HttpResponse.bodyOrThrow(): T {
        if (status.isSuccess()) return body()
        // Any failure reading the envelope, such as a non-JSON error page, is swallowed so callers
        // always get an ApiException carrying the status, never a decoding error.
        val errorBody = try { body<ApiErrorEnvelope>() } catch (e: Exception) { null }
        throw ApiException(mapHttpError(status.value, errorBody))
    }

    suspend fun reopen(id: Long): SalaryRunDto = client.post("payroll/runs/$id/reopen").bodyOrThrow()

    /**
     * Both ids are Longs, so the path needs no escaping; the reply decodes as the whole run, not
     * just the edited line.
     */
    suspend fun updateLine(
        runId: Long,
        lineId: Long,
        request: UpdateSalaryRunLineRequestDto,
    ): SalaryRunDto = client.put("payroll/runs/$runId/lines/$lineId") { setBody(request) }.bodyOrThrow()

}
