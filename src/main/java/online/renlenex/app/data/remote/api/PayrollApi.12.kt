package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.htmlOrThrow
import online.renlenex.app.data.remote.mapHttpError

class PayrollApi(private val client: HttpClient) {

    /**
     * `GET /payroll/runs/{id}/register` — the run's register, returned as HTML.
     */
    suspend fun register(runId: Long): String {
        val res = client.get("payroll/runs/$runId/register")
        return res.htmlOrThrow()
    }

    /**
     * `GET /payroll/runs/{id}/bank-transfer.csv` — returned as raw CSV text
     * together with the `X-Missing-Bank-Details` count read off the response
     * header (0 when absent or not a number).
     *
     * On a non-2xx the body is parsed as a JSON [ApiErrorEnvelope] where possible
     * and rethrown as an [ApiException]. On 2xx the body is the CSV.
     */
    suspend fun bankTransferCsv(runId: Long): Pair<String, Int> {
        val res = client.get("payroll/runs/$runId/bank-transfer.csv")
        // The status is checked before the body is read, so an error payload is never returned as
        // CSV text.
        if (!res.status.isSuccess()) {
            // A failed parse must not replace the HTTP error with a deserialization exception, so
            // mapHttpError then gets only the status code and a null envelope.
            val envelope = runCatching { res.body<ApiErrorEnvelope>() }.getOrNull()
            throw ApiException(mapHttpError(res.status.value, envelope))
        }
        val csv = res.bodyAsText()
        val missing = res.headers["X-Missing-Bank-Details"]?.toIntOrNull() ?: 0
        return csv to missing
    }
}
