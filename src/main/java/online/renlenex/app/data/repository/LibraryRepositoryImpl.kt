package online.renlenex.app.data.repository

import java.util.concurrent.CancellationException
import online.renlenex.app.data.remote.api.LibraryApi
import online.renlenex.app.data.remote.dto.AddLibraryCopiesRequestDto
import online.renlenex.app.data.remote.dto.CloseLibraryLoanRequestDto
import online.renlenex.app.data.remote.dto.CreateLibraryBookRequestDto
import online.renlenex.app.data.remote.dto.IssueLibraryLoanRequestDto
import online.renlenex.app.data.remote.dto.LibraryBookDto
import online.renlenex.app.data.remote.dto.LibraryBookSummaryDto
import online.renlenex.app.data.remote.dto.LibraryBorrowerLoansDto
import online.renlenex.app.data.remote.dto.LibraryCopyDto
import online.renlenex.app.data.remote.dto.LibraryLoanDto
import online.renlenex.app.data.remote.dto.LibrarySettingsDto
import online.renlenex.app.data.remote.dto.UpdateLibraryCopyRequestDto
import online.renlenex.app.data.remote.dto.UpdateLibrarySettingsRequestDto
import online.renlenex.app.data.remote.toDomainError
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.BorrowerType
import online.renlenex.app.domain.model.CopyStatus
import online.renlenex.app.domain.model.FineDecision
import online.renlenex.app.domain.model.LibraryBook
import online.renlenex.app.domain.model.LibraryBookSummary
import online.renlenex.app.domain.model.LibraryBorrower
import online.renlenex.app.domain.model.LibraryBorrowerLoans
import online.renlenex.app.domain.model.LibraryCopy
import online.renlenex.app.domain.model.LibraryCopyLookup
import online.renlenex.app.domain.model.LibraryLoan
import online.renlenex.app.domain.model.LibrarySettings
import online.renlenex.app.domain.model.LibrarySummary
import online.renlenex.app.domain.model.NewLibraryBook
import online.renlenex.app.domain.model.Page
import online.renlenex.app.domain.repository.LibraryRepository

/**
 * Library ([LibraryApi]) adapted to the domain. Every method runs in [call], which turns
 * failures (other than cancellation) into [AppResult.Failure].
 */
class LibraryRepositoryImpl(
    private val api: LibraryApi,
) : LibraryRepository {

    // --- Settings + stats ----------------------------------------------------------------------

    override suspend fun summary(campusId: Long?): AppResult<LibrarySummary> = call {
        // The summary response is mapped by position, so LibrarySummary's constructor order (on
        // loan, overdue, titles, copies) must stay in step with these four arguments.
        api.summary(campusId).let { LibrarySummary(it.onLoan, it.overdue, it.titles, it.copies) }
    }

    override suspend fun settings(campusId: Long?): AppResult<LibrarySettings> = call {
        api.settings(campusId).toDomain()
    }

    override suspend fun updateSettings(settings: LibrarySettings): AppResult<LibrarySettings> = call {
        // Blank fine strings are sent as null, so a cleared field and an unset one look the same
        // to the API; the numeric limits and nextAccession go through unchanged.
        api.updateSettings(
            UpdateLibrarySettingsRequestDto(
                studentLoanDays = settings.studentLoanDays,
                staffLoanDays = settings.staffLoanDays,
                studentMaxBooks = settings.studentMaxBooks,
                staffMaxBooks = settings.staffMaxBooks,
                finePerDay = settings.finePerDay?.takeIf { it.isNotBlank() },
                fineCap = settings.fineCap?.takeIf { it.isNotBlank() },
                nextAccession = settings.nextAccession,
                campusId = settings.campusId,
            ),
        ).toDomain()
    }

    // --- Catalog + copies ----------------------------------------------------------------------

    override suspend fun books(
        campusId: Long?,
        query: String?,
        availableOnly: Boolean,
        page: Int,
        size: Int,
    ): AppResult<Page<LibraryBookSummary>> = call {
        val dto = api.books(campusId, query, availableOnly, page, size)
        // Page takes page, size and total from the response rather than from the arguments, so the
        // server's page size wins if it differs from the requested one.
        Page(dto.data.map { it.toDomain() }, dto.page, dto.size, dto.total)
    }

    override suspend fun book(id: Long): AppResult<LibraryBook> = call { api.book(id).toDomain() }

    override suspend fun createBook(book: NewLibraryBook, campusId: Long?): AppResult<LibraryBook> = call {
        api.createBook(
            CreateLibraryBookRequestDto(
                title = book.title,
                copies = book.copies,
                isbn = book.isbn,
                author = book.author,
                subject = book.subject,
                shelf = book.shelf,
                price = book.price,
                campusId = campusId,
            ),
        ).toDomain()
    }

    /**
     * The API result becomes the Unit payload, so success here carries no data back.
     */
    override suspend fun deleteBook(id: Long): AppResult<Unit> = call { api.deleteBook(id) }

    override suspend fun addCopies(bookId: Long, count: Int, price: String?): AppResult<LibraryBook> = call {
        // Unlike the settings fine fields, a blank price is sent as-is, not turned into null.
        api.addCopies(bookId, AddLibraryCopiesRequestDto(count = count, price = price)).toDomain()
    }

    override suspend fun updateCopy(
        copyId: Long,
        writeOff: CopyStatus?,
        reason: String?,
        restore: Boolean,
    ): AppResult<LibraryBook> = call {
        // The write-off status goes as its enum name string or null, and restore is always sent,
        // even when false.
        api.updateCopy(
            copyId,
            UpdateLibraryCopyRequestDto(writeOff = writeOff?.name, reason = reason, restore = restore),
        ).toDomain()
    }

    override suspend fun byAccession(accessionNo: String, campusId: Long?): AppResult<LibraryCopyLookup> = call {
        api.byAccession(accessionNo, campusId).let {
            // A lookup by accession number returns both the copy and its parent book, each mapped
            // with the same mappers used elsewhere.
            LibraryCopyLookup(copy = it.copy.toDomain(), book = it.book.toDomain())
        }
    }

    // --- Loans ---------------------------------------------------------------------------------

    override suspend fun loans(
        campusId: Long?,
        status: String,
        page: Int,
        size: Int,
    ): AppResult<Page<LibraryLoan>> = call {
        // The status filter is passed as a raw string with no check against known values.
        val dto = api.loans(campusId, status, page, size)
        Page(dto.data.map { it.toDomain() }, dto.page, dto.size, dto.total)
    }

    override suspend fun issue(
        accessionNo: String,
        studentId: Long?,
        employeeId: Long?,
        dueOn: String?,
        campusId: Long?,
    ): AppResult<LibraryLoan> = call {
        // Both borrower ids are nullable and go through unchanged; this method does not check
        // which one is set.
        api.issue(
            IssueLibraryLoanRequestDto(
                accessionNo = accessionNo,
                studentId = studentId,
                employeeId = employeeId,
                dueOn = dueOn,
                campusId = campusId,
            ),
        ).toDomain()
    }

    override suspend fun returnLoan(loanId: Long, fine: FineDecision?, fineAmount: String?): AppResult<LibraryLoan> =
        call {
            // Return and renew build the same request shape, with only fine and fineAmount set;
            // replacementCharge keeps the DTO default.
            api.returnLoan(loanId, CloseLibraryLoanRequestDto(fine = fine?.name, fineAmount = fineAmount))
                .toDomain()
        }

    override suspend fun renew(loanId: Long, fine: FineDecision?, fineAmount: String?): AppResult<LibraryLoan> = call {
        api.renew(loanId, CloseLibraryLoanRequestDto(fine = fine?.name, fineAmount = fineAmount)).toDomain()
    }

    override suspend fun markLost(
        loanId: Long,
        fine: FineDecision?,
        replacementCharge: String?,
    ): AppResult<LibraryLoan> = call {
        // Marking lost sends a replacement charge instead of a fine amount, and a blank charge
        // becomes null.
        api.markLost(
            loanId,
            CloseLibraryLoanRequestDto(
                fine = fine?.name,
                replacementCharge = replacementCharge?.takeIf { it.isNotBlank() },
            ),
        ).toDomain()
    }

    /**
     * The overdue report comes back as an HTML string without any parsing.
     */
    override suspend fun overdueHtml(campusId: Long?): AppResult<String> = call { api.overdueHtml(campusId) }

    // --- Borrower loans ------------------------------------------------------------------------

    override suspend fun studentLoans(studentId: Long): AppResult<LibraryBorrowerLoans> =
        call { api.studentLoans(studentId).toDomain() }

    /**
     * All four borrower-loan methods differ only in which endpoint they call and share the
     * LibraryBorrowerLoans mapper.
     */
    override suspend fun employeeLoans(employeeId: Long): AppResult<LibraryBorrowerLoans> =
        call { api.employeeLoans(employeeId).toDomain() }

    override suspend fun myLoans(): AppResult<LibraryBorrowerLoans> = call { api.myLoans().toDomain() }

    override suspend fun childLoans(studentId: Long): AppResult<LibraryBorrowerLoans> =
        call { api.childLoans(studentId).toDomain() }

    // Cancellation is rethrown so coroutine cancellation still propagates.
    private inline fun <T> call(block: () -> T): AppResult<T> = try {
        // Because call is inline, the block's body is inlined into each suspend method, which lets
        // it call suspend API functions without being a suspend lambda itself.
        AppResult.Success(block())
    } catch (e: CancellationException) {
        // On the JVM, the coroutine CancellationException is this same class, so rethrowing it
        // keeps structured cancellation working instead of reporting it as a failure.
        throw e
    } catch (t: Throwable) {
        // Every other Throwable, including Errors and mapping errors thrown inside the block,
        // becomes a domain failure.
        AppResult.Failure(t.toDomainError())
    }
}

/**
 * Built by position, so the argument order must match LibrarySettings' constructor parameter order
 * exactly.
 */
private fun LibrarySettingsDto.toDomain() = LibrarySettings(campusId, studentLoanDays, staffLoanDays, studentMaxBooks, staffMaxBooks, finePerDay, fineCap, nextAccession)
/**
 * Also positional; swapping two String fields such as author and subject would compile but mix up
 * the data.
 */
private fun LibraryBookSummaryDto.toDomain() = LibraryBookSummary(id, title, author, subject, shelf, isbn, copies, available)
/**
 * Copies are mapped one by one, so each copy's status fallback and nested loan mapping apply here
 * too.
 */
private fun LibraryBookDto.toDomain() = LibraryBook(
    id = id, title = title, author = author, publisher = publisher, isbn = isbn, subject = subject, shelf = shelf, notes = notes,
    copies = copies.map { it.toDomain() }
)
/**
 * The match is exact and case-sensitive, so a status of "available" in lowercase also falls back;
 * the nested loan is mapped only when present.
 */
private fun LibraryCopyDto.toDomain() = LibraryCopy(
    id = id, bookId = bookId, accessionNo = accessionNo,
    // Unknown status names fall back to AVAILABLE
    status = CopyStatus.entries.firstOrNull { it.name == status } ?: CopyStatus.AVAILABLE,
    price = price, writtenOffOn = writtenOffOn, writeOffReason = writeOffReason,
    loan = loan?.toDomain()
)
/**
 * Only the exact string "STAFF" gives STAFF, so "staff" or any other value is treated as STUDENT.
 */
private fun LibraryLoanDto.toDomain() = LibraryLoan(
    id = id, copyId = copyId, accessionNo = accessionNo, bookId = bookId, title = title, author = author,
    borrower = LibraryBorrower(
        type = if (borrower.type == "STAFF") BorrowerType.STAFF else BorrowerType.STUDENT,
        id = borrower.id, name = borrower.name, detail = borrower.detail
    ),
    issuedOn = issuedOn, dueOn = dueOn, returnedOn = returnedOn, outcome = outcome,
    renewals = renewals, daysLate = daysLate, fine = fine, fineWaived = fineWaived, replacementCharge = replacementCharge
)
/**
 * Open and historical loans are mapped separately with the same loan mapper, while maxBooks and
 * finePerDay are copied unchanged from the response.
 */
private fun LibraryBorrowerLoansDto.toDomain() = LibraryBorrowerLoans(
    open = open.map { it.toDomain() }, history = history.map { it.toDomain() },
    maxBooks = maxBooks, finePerDay = finePerDay
)
