package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.mapHttpError
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.RecordSalaryPaymentRequestDto
import online.renlenex.app.data.remote.dto.SalaryRunDto

// Payroll payment calls that record a salary payment for a run line and undo it again,
// each returning the updated run.
class PayrollApi(
    private val client: HttpClient
) {

    /**
     * Any non-2xx status throws ApiException built from the status code and the error envelope
     * when readable; only a success response is parsed as the updated run.
     */
    suspend fun recordPayment(
        runId: Long,
        lineId: Long,
        request: RecordSalaryPaymentRequestDto
    ): SalaryRunDto {
        val response = client.post("payroll/runs/$runId/lines/$lineId/payment") {
            setBody(request)
        }
        if (!response.status.isSuccess()) {
            // An unreadable error body still yields an ApiException, just without the envelope.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.body<SalaryRunDto>()
    }

    suspend fun undoPayment(runId: Long, lineId: Long): SalaryRunDto {
        // Undo uses the same path as recordPayment, with DELETE and no body.
        val response = client.delete("payroll/runs/$runId/lines/$lineId/payment")
        if (!response.status.isSuccess()) {
            // As in recordPayment, an unparseable error body leaves the envelope null so the HTTP
            // error still surfaces.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.body<SalaryRunDto>()
    }
}
