package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.isSuccess

import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.mapHttpError
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.EmployeeSalaryDto
import online.renlenex.app.data.remote.dto.SetEmployeeSalaryRequestDto

// Reads and updates an employee's salary over HTTP and decodes the server's reply or error envelope.
class PayrollApi(
    private val client: HttpClient,
) {

    /**
     * Returns the decoded salary only on a 2xx status; any other status throws ApiException built
     * from the status code and, when readable, the error envelope.
     */
    suspend fun salary(employeeId: Long): EmployeeSalaryDto {
        val response: HttpResponse =
            client.get("employees/$employeeId/salary")
        if (!response.status.isSuccess()) {
            // An unreadable error body still yields an ApiException, just without the envelope.
            val envelope: ApiErrorEnvelope? = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.body()
    }

    /**
     * Sends the request as the PUT body; the reply body is decoded as the returned salary, and
     * non-2xx statuses throw as in salary.
     */
    suspend fun setSalary(employeeId: Long, request: SetEmployeeSalaryRequestDto): EmployeeSalaryDto {
        val response: HttpResponse =
            client.put("employees/$employeeId/salary") {
                setBody(request)
            }
        if (!response.status.isSuccess()) {
            // An undecodable body becomes null, so mapHttpError still gets the status code.
            val envelope: ApiErrorEnvelope? = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.body()
    }
}
