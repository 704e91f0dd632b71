package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpMethod
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.ClaimByDetailsRequestDto
import online.renlenex.app.data.remote.dto.ClaimCodeRequestDto
import online.renlenex.app.data.remote.dto.DuplicateGuardiansResponseDto
import online.renlenex.app.data.remote.dto.IssuedClaimCodeDto
import online.renlenex.app.data.remote.dto.MergeGuardiansRequestDto
import online.renlenex.app.data.remote.dto.MergeGuardiansResponseDto
import online.renlenex.app.data.remote.dto.NotDuplicateRequestDto
import online.renlenex.app.data.remote.dto.ParentAttendanceDto
import online.renlenex.app.data.remote.dto.ParentChildDto
import online.renlenex.app.data.remote.dto.ParentFeesDto
import online.renlenex.app.data.remote.dto.ParentHomeworkDto
import online.renlenex.app.data.remote.dto.ParentInboxDto
import online.renlenex.app.data.remote.dto.ParentInvoiceDto
import online.renlenex.app.data.remote.dto.ParentLedgerEntryDto
import online.renlenex.app.data.remote.dto.ParentProfileDto
import online.renlenex.app.data.remote.dto.ParentReceiptDto
import online.renlenex.app.data.remote.dto.ParentReplyRequestDto
import online.renlenex.app.data.remote.dto.ParentReplyResponseDto
import online.renlenex.app.data.remote.dto.ParentSessionDto
import online.renlenex.app.data.remote.dto.ParentThreadDto
import online.renlenex.app.data.remote.dto.RegisterDeviceRequestDto
import online.renlenex.app.data.remote.dto.ReportCardDto
import online.renlenex.app.data.remote.dto.StudentResultsDto
import online.renlenex.app.data.remote.ensureSuccess
import online.renlenex.app.data.remote.htmlOrThrow
import online.renlenex.app.data.remote.mapHttpError

// Client for parent session calls. The claim request posts a code and
// returns the parent session or raises an API error.
class ParentApi(private val client: HttpClient) {

    suspend fun claim(code: String): ParentSessionDto {
        val response = client.post("parent/claim") { setBody(ClaimCodeRequestDto(code)) }
        // The status is checked before reading the session, because a failed response carries an
        // error envelope rather than a session body.
        if (!response.status.isSuccess()) {
            // An unreadable error body leaves the envelope null.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            // The status code is always passed, so the error can still be mapped when the envelope
            // is null.
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.body()
    }

    // Posts the admission details and returns the parent session, or throws an error built
    // from the response status and its error envelope, if that can be read.
    suspend fun claimByDetails(admissionNo: String, dateOfBirth: String, phone: String): ParentSessionDto {
        val response = client.post("parent/claim-by-details") {
            setBody(ClaimByDetailsRequestDto(admissionNo, dateOfBirth, phone))
        }
        if (!response.status.isSuccess()) {
            // A malformed or non-JSON error body must not hide the HTTP failure, so a read failure
            // gives null and the error is built from the status code alone.
            val err = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, err))
        }
        // Reached only for a 2xx status, so the body is read as the session.
        return response.body()
    }

    /**
     * Paths have no leading slash, so they resolve against the base URL set on the client.
     */
    // Issues a claim code for the guardian, passing the issuing channel as the "via" query parameter.
    suspend fun issueClaimCode(guardianId: Long, via: String = "COUNTER"): IssuedClaimCodeDto {
        val resp = client.post("guardians/$guardianId/claim-code") { parameter("via", via) }
        // A DTO is decoded only from a 2xx response; any other status becomes an ApiException.
        if (!resp.status.isSuccess()) {
            // An unreadable error body falls back to a null envelope.
            val env = try { resp.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            throw ApiException(mapHttpError(resp.status.value, env))
        }
        return resp.body()
    }

    suspend fun duplicateGuardians(campusId: Long? = null): DuplicateGuardiansResponseDto {
        val resp = client.get("guardians/duplicates") {
            // A null campus leaves the parameter out entirely rather than sending an empty value.
            campusId?.let { parameter("campusId", it) }
        }
        if (!resp.status.isSuccess()) {
            // The error is still raised from the status code when the envelope is unreadable.
            val env = try { resp.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            throw ApiException(mapHttpError(resp.status.value, env))
        }
        return resp.body()
    }

    /** Merges guardians into the guardian [winnerId]; a failed call throws [ApiException]. */
    suspend fun mergeGuardians(winnerId: Long, request: MergeGuardiansRequestDto): MergeGuardiansResponseDto {
        val response: HttpResponse = client.post("guardians/$winnerId/merge") { setBody(request) }
        if (!response.status.isSuccess()) {
            // A missing or unparseable error body becomes null, so the status code alone still
            // produces an ApiException rather than a decoding error.
            val envelope = try { response.body<ApiErrorEnvelope>() } catch (_: Exception) { null }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // Decoding happens only after the status check, so an error payload is never read as
        // MergeGuardiansResponseDto.
        return response.body()
    }

    /** Marks [otherGuardianId] as not a duplicate of [guardianId]. */
    suspend fun notDuplicate(guardianId: Long, otherGuardianId: Long) {
        client.post("guardians/$guardianId/not-duplicate") {
            setBody(NotDuplicateRequestDto(otherGuardianId))
        }.ensureSuccess()
    }

    /**
     * Every call throws ApiException on a non-2xx status, built from the status code plus the error
     * envelope when one parses.
     */
    suspend fun profile(): ParentProfileDto {
        val response = client.get("parent/me")
        // Any 2xx status, not only 200, is decoded as the profile.
        return if (response.status.isSuccess()) {
            response.body()
        } else {
            // An unreadable error body still yields an ApiException, just without the envelope
            val env = try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            throw ApiException(mapHttpError(response.status.value, env))
        }
    }

    suspend fun children(): List<ParentChildDto> {
        val response = client.get("parent/children")
        return if (response.status.isSuccess()) {
            // An empty 2xx body must still decode as a list.
            response.body()
        } else {
            val env = try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            throw ApiException(mapHttpError(response.status.value, env))
        }
    }

    suspend fun fees(studentId: Long): ParentFeesDto =
        client.get("parent/children/$studentId/fees").bodyOrThrow()

    suspend fun statement(studentId: Long): List<ParentLedgerEntryDto> =
        client.get("parent/children/$studentId/statement").bodyOrThrow()

    /**
     * Returns the decoded body on a successful status; otherwise reads the error
     * envelope (null if it can't be parsed) and throws the mapped [ApiException].
     */
    private suspend inline fun <reified T> HttpResponse.bodyOrThrow(): T {
        if (!status.isSuccess()) {
            // A body that fails to decode must not hide the HTTP failure, so the status code alone
            // still decides the thrown error.
            val envelope = try {
                body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(status.value, envelope))
        }
        // T comes from each caller's declared return type, such as List<ParentLedgerEntryDto> for
        // statement.
        return body()
    }

    /**
     * Paths have no host or leading slash, so they resolve only against a base URL set on the shared
     * client.
     */
    /** A child's invoice detail. */
    suspend fun invoice(
        studentId: Long,
        invoiceId: Long,
    ): ParentInvoiceDto {
        val response = client.get("parent/children/$studentId/invoices/$invoiceId")

        // Checked before decoding, so an error body is never read as an invoice.
        if (!response.status.isSuccess()) {
            // An unreadable error body still yields a mapped error, just without the envelope.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // A malformed success body throws a decoding exception here, not ApiException.
        return response.body<ParentInvoiceDto>()
    }

    /** All receipts for a child. */
    suspend fun receipts(studentId: Long): List<ParentReceiptDto> {
        val response = client.get("parent/children/$studentId/receipts")

        if (!response.status.isSuccess()) {
            // An unreadable error body still yields a mapped error, just without the envelope.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // An empty list means the child has no receipts; failures always throw instead.
        return response.body<List<ParentReceiptDto>>()
    }

    /**
     * Every call throws ApiException on a non-2xx status instead of returning a value.
     */
    suspend fun results(studentId: Long): StudentResultsDto =
        client.get("parent/children/$studentId/results").bodyOrThrow()

    suspend fun reportCard(studentId: Long): ReportCardDto =
        client.get("parent/children/$studentId/report-card").bodyOrThrow()

    // Fetches printable HTML pages (a report card and an exam result) for a student.
    /**
     * The path is relative, so the host must come from the client's base URL settings.
     */
    suspend fun reportCardHtml(studentId: Long): String =
        client.get("parent/children/$studentId/report-card/print").htmlOrThrow()

    /**
     * Returns the raw HTML text without parsing it.
     */
    suspend fun resultHtml(studentId: Long, examId: Long): String =
        client.get("parent/children/$studentId/results/$examId/print").htmlOrThrow()

    // Sends a GET for a child's attendance, optionally filtered by date range, and returns
    // the parsed body or throws an ApiException mapped from the status and error envelope.
    suspend fun attendance(studentId: Long, from: String?, to: String?): ParentAttendanceDto {
        val response = client.request {
            method = HttpMethod.Get; url("parent/children/$studentId/attendance")
            // A null bound adds no query parameter at all, leaving that side of the range
            // unfiltered.
            from?.let { parameter("from", it) }; to?.let { parameter("to", it) }
        }
        // An error body that fails to parse as an envelope becomes null, so a non-JSON error still
        // raises an ApiException instead of a parse error.
        if (!response.status.isSuccess()) throw ApiException(mapHttpError(response.status.value, try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }))
        return response.body()
    }

    /** GET parent/children/{studentId}/homework with optional from and to query parameters */
    suspend fun homework(studentId: Long, from: String?, to: String?): ParentHomeworkDto {
        val response = client.get("parent/children/$studentId/homework") {
            // A null bound leaves that parameter off the request entirely rather than sending it
            // empty.
            from?.let { parameter("from", it) }
            to?.let { parameter("to", it) }
        }
        // The status is checked before the body is read, so an error response is never decoded as
        // ParentHomeworkDto.
        if (!response.status.isSuccess()) {
            // An unreadable error body maps with no envelope
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // The body type is taken from the declared return type.
        return response.body()
    }

    /** GET parent/inbox */
    suspend fun inbox(): ParentInboxDto {
        val response = client.get("parent/inbox")
        // Same handling as homework: the status code plus any parsed envelope become an
        // ApiException.
        if (!response.status.isSuccess()) {
            // An unreadable error body maps with no envelope
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.body()
    }

    suspend fun markRead(messageId: Long) {
        client.post("parent/inbox/$messageId/read").ensureSuccess()
    }

    /**
     * Any status outside 2xx throws ApiException instead of returning a thread.
     */
    suspend fun thread(studentId: Long): ParentThreadDto {
        val response = client.get("parent/threads/$studentId")
        if (!response.status.isSuccess()) {
            // An error body that cannot be parsed still yields an error mapped from the status alone
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // Reached only on a 2xx status, so the body is read as the thread, not as an error
        // envelope.
        return response.body()
    }

    /**
     * Returns the parsed reply only for a 2xx status; any other status throws ApiException built
     * from the status code and, when it can be read, the error envelope.
     */
    suspend fun reply(messageId: Long, body: String): ParentReplyResponseDto {
        val response = client.post("parent/inbox/$messageId/reply") {
            setBody(ParentReplyRequestDto(body = body))
        }
        if (response.status.isSuccess()) return response.body()
        // An unreadable or missing error body still yields an ApiException, just without the envelope.
        val envelope = try {
            response.body<ApiErrorEnvelope>()
        } catch (e: Exception) {
            // Any parse failure is swallowed so the HTTP status, not the decoding error, decides
            // what the caller sees.
            null
        }
        throw ApiException(mapHttpError(response.status.value, envelope))
    }

    /** Registers a push token for this device. */
    suspend fun registerDevice(pushToken: String, platform: String) {
        client.post("parent/devices") {
            setBody(RegisterDeviceRequestDto(pushToken = pushToken, platform = platform))
        }.ensureSuccess()
    }

    /** Removes a registered push token. */
    suspend fun forgetDevice(pushToken: String) {
        client.delete("parent/devices") {
            // The token goes in the query string because this DELETE sends no body.
            parameter("pushToken", pushToken)
        }.ensureSuccess()
    }
}
