package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess

import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.mapHttpError
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.CreateSalaryComponentRequestDto
import online.renlenex.app.data.remote.dto.SalaryComponentDto

class PayrollApi(private val client: HttpClient) {

    /**
     * Returns the created component. Any non-2xx status throws ApiException instead of returning.
     */
    suspend fun createComponent(request: CreateSalaryComponentRequestDto): SalaryComponentDto {
        val response = client.post("payroll/components") { setBody(request) }
        if (!response.status.isSuccess()) {
            // An unreadable error body maps the status alone
            val env = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, env))
        }
        // Reached only on a 2xx status, so the body is read as the component, never as an error
        // envelope.
        return response.body()
    }

}
