package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.BankDetailsDto
import online.renlenex.app.data.remote.dto.BulkSalaryPaymentRequestDto
import online.renlenex.app.data.remote.dto.CreateSalaryComponentRequestDto
import online.renlenex.app.data.remote.dto.CreateSalaryRunRequestDto
import online.renlenex.app.data.remote.dto.EmployeeSalaryDto
import online.renlenex.app.data.remote.dto.PayrollOverviewDto
import online.renlenex.app.data.remote.dto.RecordSalaryPaymentRequestDto
import online.renlenex.app.data.remote.dto.SalaryComponentDto
import online.renlenex.app.data.remote.dto.SalaryRunDto
import online.renlenex.app.data.remote.dto.SalaryRunSummaryDto
import online.renlenex.app.data.remote.dto.SetEmployeeSalaryRequestDto
import online.renlenex.app.data.remote.dto.UpdateSalaryComponentRequestDto
import online.renlenex.app.data.remote.dto.UpdateSalaryRunLineRequestDto
import online.renlenex.app.data.remote.htmlOrThrow
import online.renlenex.app.data.remote.mapHttpError

class PayrollApi(private val client: HttpClient) {

    suspend fun overview(campusId: Long?): PayrollOverviewDto {
        val response = client.get("payroll/overview") {
            // A null campusId leaves the query parameter out entirely rather than sending an empty
            // value.
            campusId?.let { parameter("campusId", it) }
        }
        // Any non-2xx status throws here, so callers only ever receive a decoded overview.
        if (!response.status.isSuccess()) {
            // An unreadable error body still maps to an error by status code.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // Decoding happens only after the status check, so an error body is never parsed as the
        // DTO.
        return response.body<PayrollOverviewDto>()
    }

    suspend fun components(campusId: Long?): List<SalaryComponentDto> {
        val response = client.get("payroll/components") {
            campusId?.let { parameter("campusId", it) }
        }
        if (!response.status.isSuccess()) {
            // An unreadable error body still maps to an error by status code.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // An empty JSON array yields an empty list, not an error.
        return response.body<List<SalaryComponentDto>>()
    }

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

    // Reads and updates an employee's salary over HTTP and decodes the server's reply or error envelope.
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

    /**
     * Payroll endpoints.
     */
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

    // On a failed status the error envelope is read if possible (null when it can't be parsed)
    // and turned into an ApiException.
    /** Lists salary runs, optionally only those of one campus. */
    suspend fun runs(campusId: Long?): List<SalaryRunSummaryDto> =
        client.get { url("payroll/runs"); campusId?.let { parameter("campusId", it) } }
            .let { if (!it.status.isSuccess()) throw ApiException(mapHttpError(it.status.value, try { it.body<ApiErrorEnvelope>() } catch (e: Exception) { null })); it.body() }

    /** Creates a salary run from the given request. */
    suspend fun createRun(request: CreateSalaryRunRequestDto): SalaryRunDto =
        client.post { url("payroll/runs"); setBody(request) }
            .let { if (!it.status.isSuccess()) throw ApiException(mapHttpError(it.status.value, try { it.body<ApiErrorEnvelope>() } catch (e: Exception) { null })); it.body() }

    // Fetches and deletes payroll runs, mapping HTTP failures to ApiException.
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

    /**
     * Posts to the run's refresh endpoint with no body and returns the refreshed run.
     * Throws [ApiException] on a non-success status; the error envelope is parsed if possible.
     */
    suspend fun refresh(id: Long): SalaryRunDto {
        val resp = client.post("payroll/runs/$id/refresh")
        if (!resp.status.isSuccess()) {
            // A body that is not a valid envelope must not hide the HTTP status, so any parse
            // failure becomes null and the status alone picks the error.
            val env = try { resp.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            throw ApiException(mapHttpError(resp.status.value, env))
        }
        // A failure to decode the run here propagates as is and is not wrapped in ApiException.
        return resp.body()
    }

    /** Posts to the run's finalize endpoint and returns the resulting run. */
    suspend fun finalize(id: Long): SalaryRunDto {
        val resp = client.post("payroll/runs/$id/finalize")
        if (!resp.status.isSuccess()) {
            val env = try { resp.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            throw ApiException(mapHttpError(resp.status.value, env))
        }
        return resp.body()
    }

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

    // Payroll payment calls that record a salary payment for a run line and undo it again,
    // each returning the updated run.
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
