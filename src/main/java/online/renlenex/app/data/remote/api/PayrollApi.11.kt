package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.htmlOrThrow
import online.renlenex.app.data.remote.mapHttpError
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.BulkSalaryPaymentRequestDto
import online.renlenex.app.data.remote.dto.SalaryRunDto

class PayrollApi internal constructor(
    private val client: HttpClient,
) {
    /** Records staff payments for a run. */
    suspend fun recordPayments(runId: Long, request: BulkSalaryPaymentRequestDto): SalaryRunDto {
        val response = client.post("payroll/runs/$runId/payments") { setBody(request) }
        if (!response.status.isSuccess()) {
            // An unreadable error body falls back to a status-only error.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            // Any non-2xx status throws, so the body is only decoded as SalaryRunDto for
            // successful responses.
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.body()
    }

    /** Fetches payslips for a run as HTML, limited to `lineIds` when given. */
    suspend fun payslips(runId: Long, lineIds: List<Long>?): String =
        client.get("payroll/runs/$runId/payslips") {
            // A null list omits the parameter, while a given list is sent as one comma-joined
            // value, e.g. listOf(3, 7) becomes lineIds=3,7.
            lineIds?.let { parameter("lineIds", it.joinToString(",")) }
        }.htmlOrThrow()

}
