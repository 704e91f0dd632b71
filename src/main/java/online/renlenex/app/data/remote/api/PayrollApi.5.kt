package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.BankDetailsDto
import online.renlenex.app.data.remote.dto.EmployeeSalaryDto
import online.renlenex.app.data.remote.mapHttpError

/**
 * Payroll endpoints.
 */
class PayrollApi(private val client: HttpClient) {

    // ---------------------------------------------------------------- employee salary

    /** Set an employee's bank details. */
    suspend fun setBank(employeeId: Long, request: BankDetailsDto): EmployeeSalaryDto {
        val response = client.put("employees/$employeeId/bank") { setBody(request) }
        // Any non-2xx status ends here with ApiException, so the return below only runs on
        // success.
        if (!response.status.isSuccess()) {
            // The error envelope is optional; an unreadable body maps from the status alone.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // A body that fails to decode as EmployeeSalaryDto is not caught here and reaches the
        // caller.
        return response.body()
    }
}
