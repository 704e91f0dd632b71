package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.SalaryComponentDto
import online.renlenex.app.data.remote.dto.UpdateSalaryComponentRequestDto
import online.renlenex.app.data.remote.mapHttpError

class PayrollApi(
    private val client: HttpClient,
) {
    // ── Components (/payroll/components…) ────────────

    suspend fun updateComponent(
        id: Long,
        request: UpdateSalaryComponentRequestDto,
    ): SalaryComponentDto {
        val response = client.put("payroll/components/$id") { setBody(request) }
        if (!response.status.isSuccess()) {
            // The error envelope is optional; an unreadable body maps to null.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            // The status code is always passed, so mapHttpError has something to map even when the
            // envelope is null.
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // The body is decoded as SalaryComponentDto only after a 2xx status, so failure bodies
        // never reach this decoding.
        return response.body()
    }

    suspend fun deleteComponent(id: Long) {
        val res = client.delete("payroll/components/$id")
        // Any 2xx, including one with an empty body, returns without reading the response.
        if (res.status.isSuccess()) return
        // The error envelope is optional; an unreadable body maps to null.
        val envelope = try {
            res.body<ApiErrorEnvelope>()
        } catch (e: Exception) {
            null
        }
        throw ApiException(mapHttpError(res.status.value, envelope))
    }
}
