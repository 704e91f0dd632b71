package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.encodeURLPathPart
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.AddLibraryCopiesRequestDto
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.CloseLibraryLoanRequestDto
import online.renlenex.app.data.remote.dto.CreateLibraryBookRequestDto
import online.renlenex.app.data.remote.dto.IssueLibraryLoanRequestDto
import online.renlenex.app.data.remote.dto.LibraryBookDto
import online.renlenex.app.data.remote.dto.LibraryBookSummaryDto
import online.renlenex.app.data.remote.dto.LibraryBorrowerLoansDto
import online.renlenex.app.data.remote.dto.LibraryCopyLookupDto
import online.renlenex.app.data.remote.dto.LibraryLoanDto
import online.renlenex.app.data.remote.dto.LibrarySettingsDto
import online.renlenex.app.data.remote.dto.LibrarySummaryDto
import online.renlenex.app.data.remote.dto.PageDto
import online.renlenex.app.data.remote.dto.UpdateLibraryBookRequestDto
import online.renlenex.app.data.remote.dto.UpdateLibraryCopyRequestDto
import online.renlenex.app.data.remote.dto.UpdateLibrarySettingsRequestDto
import online.renlenex.app.data.remote.htmlOrThrow
import online.renlenex.app.data.remote.mapHttpError

/**
 * Both calls turn a failed status into ApiException from the status code plus an optional error
 * envelope.
 */
class LibraryApi(private val client: HttpClient) {

    suspend fun summary(campusId: Long? = null): LibrarySummaryDto {
        val response = client.get("library/summary") {
            // A null campusId omits the query parameter entirely rather than sending an empty
            // value, so the request is unscoped.
            campusId?.let { parameter("campusId", it) }
        }
        // Any status outside 200–299 throws before the DTO is read, so callers never get a result
        // built from an error body.
        if (!response.status.isSuccess()) {
            // An unreadable error body still yields an ApiException, just without the envelope.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.body()
    }

    suspend fun settings(campusId: Long? = null): LibrarySettingsDto {
        val response = client.get("library/settings") {
            campusId?.let { parameter("campusId", it) }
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
        return response.body()
    }

    public suspend fun updateSettings(request: UpdateLibrarySettingsRequestDto): LibrarySettingsDto {
        val response = client.put("library/settings") { setBody(request) }
        // isSuccess accepts only 200–299, so any 3xx response the client returns is treated as an
        // error too.
        if (!response.status.isSuccess()) {
            // An unreadable error body still yields an ApiException, just without the envelope.
            val errorBody = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, errorBody))
        }
        // Only 2xx responses reach here. A body that fails to parse throws the deserializer's
        // exception, not ApiException.
        return response.body<LibrarySettingsDto>()
    }

    // ── Books ────────────────────────────────────────────────────────────────

    //take query and send that towards http call
    suspend fun books(
        campusId: Long?,
        q: String?,
        availableOnly: Boolean,
        page: Int,
        size: Int,
    ): PageDto<LibraryBookSummaryDto> {
        val response = client.get("library/books") {
            // A null campus leaves the parameter off.
            campusId?.let { parameter("campusId", it) }
            // A blank query is left out entirely; a non-blank one is sent trimmed, so "  x " goes
            // as "x".
            q?.takeIf { it.isNotBlank() }?.let { parameter("q", it.trim()) }
            // The available flag is sent only when true; false leaves it off rather than sending
            // false.
            if (availableOnly) parameter("available", true)
            parameter("page", page)
            parameter("size", size)
        }
        if (!response.status.isSuccess()) {
            // An unreadable error body still maps to an error by status code alone
            val err = try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            throw ApiException(mapHttpError(response.status.value, err))
        }
        return response.body()
    }

    // Suspend calls that fetch one library book by id and create a library book;
    // failed HTTP responses are turned into ApiException.
    suspend fun book(id: Long): LibraryBookDto {
        val r = client.get("library/books/$id")
        // Only 2xx statuses pass; any other status throws, so the DTO is read only from a
        // successful response.
        if (!r.status.isSuccess()) {
            // An unreadable error body leaves the envelope null.
            val envelope = try { r.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            // The raw status code is passed even when the envelope is null.
            throw ApiException(mapHttpError(r.status.value, envelope))
        }
        // A success body that fails to deserialize throws here without being wrapped in
        // ApiException.
        return r.body()
    }

    /** Creates a library book. */
    suspend fun createBook(request: CreateLibraryBookRequestDto): LibraryBookDto {
        val r = client.post("library/books") { setBody(request) }
        // Same error handling as book.
        if (!r.status.isSuccess()) {
            // An unreadable error body leaves the envelope null.
            val envelope = try { r.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            throw ApiException(mapHttpError(r.status.value, envelope))
        }
        return r.body()
    }

    suspend fun updateBook(id: Long, request: UpdateLibraryBookRequestDto): LibraryBookDto {
        val response = client.put("library/books/$id") {
            setBody(request)
        }
        // isSuccess holds only for 2xx statuses, so every other status throws instead of being
        // decoded as a book.
        if (!response.status.isSuccess()) {
            // An error body that cannot be read is treated as absent.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            // The status code goes along with the envelope, so an error body that cannot be read
            // still yields an ApiException built from the code alone.
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.body()
    }

    suspend fun deleteBook(id: Long) {
        val res = client.delete("library/books/$id")
        // Any 2xx status returns without reading the body.
        if (res.status.isSuccess()) return
        if (!res.status.isSuccess()) {
            // An error body that cannot be read is treated as absent.
            val envelope = try {
                res.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(res.status.value, envelope))
        }
        res.body<Unit>()
    }

    suspend fun addCopies(bookId: Long, request: AddLibraryCopiesRequestDto): LibraryBookDto {
        val response: HttpResponse = client.post("library/books/$bookId/copies") { setBody(request) }
        if (!response.status.isSuccess()) {
            // An unreadable error body is mapped as a missing envelope.
            val err = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            // Every non-2xx status throws, and the status code is passed even when err is null.
            throw ApiException(mapHttpError(response.status.value, err))
        }
        // Only reached on a 2xx status. A body that fails to decode here throws directly rather
        // than as an ApiException.
        return response.body<LibraryBookDto>()
    }

    /** Updates a single library copy and returns the resulting book. */
    suspend fun updateCopy(copyId: Long, request: UpdateLibraryCopyRequestDto): LibraryBookDto {
        val response = client.put("library/copies/$copyId") { setBody(request) }
        // Any 2xx status is read as the updated book; every other status falls through and throws
        // below.
        if (response.status.isSuccess()) return response.body()
        // An unreadable error body is passed on as null.
        val envelope = try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
        // The numeric status code and the envelope, possibly null, together decide the error the
        // exception carries.
        throw ApiException(mapHttpError(response.status.value, envelope))
    }

    suspend fun byAccession(accessionNo: String, campusId: Long?): LibraryCopyLookupDto {
        // The accession number is trimmed, then encoded so it travels as a single path segment.
        val response = client.get("library/copies/by-accession/${accessionNo.trim().encodeURLPathPart()}") {
            // A null campusId sends no query parameter.
            campusId?.let { parameter("campusId", it) }
        }
        if (!response.status.isSuccess()) {
            // An unreadable error body is mapped without an envelope.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            // Every non-2xx status throws, so the body is decoded as a DTO only on success.
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.body()
    }

    /**
     * The library surface.
     */
    /**
     * Lists the caller's loans with the given [status], paged, optionally limited to [campusId].
     */
    suspend fun loans(campusId: Long?, status: String, page: Int, size: Int): PageDto<LibraryLoanDto> {
        val response = client.get("library/loans") {
            // A null campusId omits the parameter entirely, so no campus filter is sent rather
            // than an empty value.
            campusId?.let { parameter("campusId", it) }
            parameter("status", status)
            parameter("page", page)
            parameter("size", size)
        }
        // A non-2xx response becomes an ApiException; an unreadable error body leaves the envelope null.
        if (!response.status.isSuccess()) {
            val envelope: ApiErrorEnvelope? = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            // The status code is always passed, so the error can still be mapped when the envelope
            // is null.
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // The target type is inferred from the declared return type, PageDto<LibraryLoanDto>.
        return response.body()
    }

    @Suppress("TooManyFunctions")
    // Posts a library loan request and returns the decoded loan, or throws an ApiException built from the error envelope.
    suspend fun issue(request: IssueLibraryLoanRequestDto): LibraryLoanDto {
        val response: HttpResponse = client.post("library/loans") { setBody(request) }
        if (!response.status.isSuccess()) {
            // An unreadable error body falls back to no envelope.
            val env = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            // The status code is passed alongside a possibly null envelope, so the error mapping
            // still has the code when the body could not be decoded.
            throw ApiException(mapHttpError(response.status.value, env))
        }
        // Reached only for 2xx statuses; the body is decoded as LibraryLoanDto, taken from the
        // declared return type.
        return response.body()
    }

    /**
     * Return a borrowed book. `POST library/loans/{id}/return`.
     * Throws an [ApiException] when the server reports an error.
     */
    suspend fun returnLoan(loanId: Long, request: CloseLibraryLoanRequestDto): LibraryLoanDto {
        val response = client.post("library/loans/$loanId/return") { setBody(request) }
        // Only 2xx statuses count as success; every other status, including 3xx, goes to the error
        // branch.
        return if (response.status.isSuccess()) {
            // A 2xx body that can't be read as a loan throws from here, not as an ApiException.
            response.body()
        } else {
            // An unreadable error body still yields an error mapped from the status alone.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
    }

    suspend fun renew(loanId: Long, request: CloseLibraryLoanRequestDto): LibraryLoanDto {
        val r = client.post("library/loans/$loanId/renew") { setBody(request) }
        if (!r.status.isSuccess()) {
            // The error body may be missing or unreadable; map the status alone then.
            val envelope = try { r.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            // Every non-2xx status ends here as an ApiException, so callers only ever get back a
            // parsed loan.
            throw ApiException(mapHttpError(r.status.value, envelope))
        }
        // Reached only on 2xx; a body that does not parse as LibraryLoanDto throws from here.
        return r.body()
    }

    suspend fun studentLoans(studentId: Long): LibraryBorrowerLoansDto {
        val response = client.get("students/$studentId/library")
        if (!response.status.isSuccess()) {
            // An error body that cannot be decoded leaves the envelope null.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            // Every non-2xx status throws, so callers never get a DTO from a failed request.
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // Only a 2xx response reaches this decode, and a decode failure here propagates as-is
        // rather than as ApiException.
        return response.body()
    }

    /**
     * Mirrors studentLoans except for the path, so keep their error handling in step.
     */
    suspend fun employeeLoans(employeeId: Long): LibraryBorrowerLoansDto {
        val response = client.get("employees/$employeeId/library")
        if (!response.status.isSuccess()) {
            // An error body that cannot be decoded leaves the envelope null.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.body()
    }

    // Suspend calls that fetch library loan records, one for the signed-in
    // borrower and one for a child of the signed-in parent. Failed responses are
    // turned into ApiException.
    /** Loans for the signed-in borrower. */
    suspend fun myLoans(): LibraryBorrowerLoansDto {
        val response = client.get("me/library")
        if (!response.status.isSuccess()) {
            // An error body that doesn't parse as ApiErrorEnvelope becomes null, so the caller
            // still gets an ApiException built from the status code instead of a deserialization
            // error.
            val env = try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            throw ApiException(mapHttpError(response.status.value, env))
        }
        // Deserialized only after a success status, so a failed response never reaches here.
        return response.body()
    }

    /** Loans for one of the parent's children. */
    suspend fun childLoans(studentId: Long): LibraryBorrowerLoansDto {
        // A Long formats as plain digits, so the path needs no escaping.
        val response = client.get("parent/children/$studentId/library")
        if (!response.status.isSuccess()) {
            val env = try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            throw ApiException(mapHttpError(response.status.value, env))
        }
        return response.body()
    }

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

    suspend fun overdueHtml(campusId: Long?): String =
        client.get("library/loans/overdue/print") {
            // A null campusId leaves the parameter out entirely.
            if (campusId != null) parameter("campusId", campusId)
        }.htmlOrThrow()
}
