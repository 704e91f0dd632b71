package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.statement.HttpResponse
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.SalaryRunDto
import online.renlenex.app.data.remote.mapHttpError

// Fetches and deletes payroll runs, mapping HTTP failures to ApiException.
class PayrollApi(private val client: HttpClient) {
    // Decodes the body on success; otherwise reads the error envelope (null if it can't be read) and throws.
    private suspend inline fun <reified T> HttpResponse.decode(): T =
        if (status.isSuccess()) body<T>() else throw ApiException(mapHttpError(status.value, try { body<ApiErrorEnvelope>() } catch (e: Exception) { null }))

    /**
     * Any non-2xx status throws ApiException; an unreadable error body only drops the detail and
     * still throws.
     */
    suspend fun run(id: Long): SalaryRunDto = client.get("payroll/runs/$id").decode()

    suspend fun deleteRun(id: Long) {
        val res = client.delete("payroll/runs/$id")
        // No body is read on success, so the failure mapping from decode is repeated here instead
        // of being called.
        if (!res.status.isSuccess()) throw ApiException(mapHttpError(res.status.value, try { res.body<ApiErrorEnvelope>() } catch (e: Exception) { null }))
    }
}
