package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.CloseLibraryLoanRequestDto
import online.renlenex.app.data.remote.dto.LibraryBookDto
import online.renlenex.app.data.remote.dto.LibraryFineDto
import online.renlenex.app.data.remote.dto.LibraryHolidayDto
import online.renlenex.app.data.remote.dto.LibraryLoanDto
import online.renlenex.app.data.remote.dto.LibraryMemberDto
import online.renlenex.app.data.remote.dto.LibraryReportRowDto
import online.renlenex.app.data.remote.dto.LibraryScanResultDto
import online.renlenex.app.data.remote.dto.PayLibraryFineRequestDto
import online.renlenex.app.data.remote.htmlOrThrow
import online.renlenex.app.data.remote.mapHttpError

/**
 * Wraps the library endpoints of the shared HttpClient. Paths are relative, so the client passed
 * in decides where they resolve.
 */
class LibraryApi(private val client: HttpClient) {
    // --- Library: catalogue, loans, fines, membership ---

    suspend fun libraryBooks(holid: Long): List<LibraryBookDto> =
        one(client.get("library/books") { parameter("holid", holid) })

    suspend fun libraryBook(id: Long): LibraryBookDto =
        one(client.get("library/books/$id"))

    suspend fun saveLibraryBook(body: LibraryBookDto): LibraryBookDto =
        one(client.post("library/books") { setBody(body) })

    // --- Loans ---

    suspend fun libraryLoans(): List<LibraryLoanDto> =
        one(client.get("library/loans"))

    suspend fun createLibraryLoan(body: LibraryLoanDto): LibraryLoanDto =
        one(client.post("library/loans") { setBody(body) })

    suspend fun returnLibraryLoan(id: Long, body: CloseLibraryLoanRequestDto): LibraryLoanDto =
        one(client.post("library/loans/$id/return") { setBody(body) })

    /**
     * Checks the status itself instead of going through one, so any non-success status throws
     * ApiException before a LibraryLoanDto is parsed.
     */
    suspend fun markLost(loanId: Long, request: CloseLibraryLoanRequestDto): LibraryLoanDto {
        val response = client.post("library/loans/$loanId/lost") { setBody(request) }
        if (!response.status.isSuccess()) {
            // An unreadable error body still yields an ApiException, just without the envelope.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            // The numeric status is always passed, so mapHttpError still gets the code when the
            // envelope is null.
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // Reached only on a success status.
        return response.body<LibraryLoanDto>()
    }

    suspend fun libraryFines(): List<LibraryFineDto> =
        one(client.get("library/fines"))

    suspend fun createLibraryFine(body: LibraryFineDto): LibraryFineDto =
        one(client.post("library/fines") { setBody(body) })

    suspend fun payLibraryFine(
        id: Long,
        body: PayLibraryFineRequestDto,
    ): LibraryFineDto =
        one(client.post("library/fines/$id/pay") { setBody(body) })

    suspend fun libraryMembers(roleType: String?): List<LibraryMemberDto> =
        one(
            client.get("library/members") {
                // A null roleType sends no parameter at all, rather than an empty or "null" value.
                if (roleType != null) parameter("roleType", roleType)
            },
        )

    suspend fun createLibraryMember(body: LibraryMemberDto): LibraryMemberDto =
        one(client.post("library/members") { setBody(body) })

    /**
     * The scanned code goes in the request body as a single "code" field, not in the path or
     * query.
     */
    suspend fun scanLibraryMember(code: String): LibraryScanResultDto =
        one(client.post("library/scan") { setBody(mapOf("code" to code)) })

    // --- Library holidays ---

    suspend fun libraryHolidays(): List<LibraryHolidayDto> =
        one(client.get("library/holidays"))

    // --- Reports ---

    suspend fun libraryReportOverdue(campusId: Long, holid: Long): List<LibraryReportRowDto> =
        one(
            client.get("library/reports/overdue") {
                // Both report filters are always sent.
                parameter("campusId", campusId)
                parameter("holid", holid)
            },
        )

    suspend fun overdueHtml(campusId: Long?): String =
        htmlOrThrow(
            client.get("library/loans/overdue/print") {
                // A null campusId leaves the parameter out entirely.
                if (campusId != null) parameter("campusId", campusId)
            },
        )
}
