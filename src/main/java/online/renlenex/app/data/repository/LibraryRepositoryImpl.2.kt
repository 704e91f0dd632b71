package online.renlenex.app.data.repository

import online.renlenex.app.data.remote.dto.LibraryBookDto
import online.renlenex.app.data.remote.dto.LibraryBookSummaryDto
import online.renlenex.app.data.remote.dto.LibraryBorrowerLoansDto
import online.renlenex.app.data.remote.dto.LibraryCopyDto
import online.renlenex.app.data.remote.dto.LibraryLoanDto
import online.renlenex.app.data.remote.dto.LibrarySettingsDto
import online.renlenex.app.domain.model.BorrowerType
import online.renlenex.app.domain.model.CopyStatus
import online.renlenex.app.domain.model.LibraryBook
import online.renlenex.app.domain.model.LibraryBookSummary
import online.renlenex.app.domain.model.LibraryBorrower
import online.renlenex.app.domain.model.LibraryBorrowerLoans
import online.renlenex.app.domain.model.LibraryCopy
import online.renlenex.app.domain.model.LibraryLoan
import online.renlenex.app.domain.model.LibrarySettings

/**
 * Each method forwards to slim.lib and maps the result; nothing is caught here, so service errors
 * reach the caller unchanged.
 */
class LibraryRepositoryImpl(
    private val slim: SlimApiService
) : LibraryRepository {

    override suspend fun getSettings(campusId: String): LibrarySettings {
        return slim.lib.getLibrarySettings(campusId).toDomain()
    }

    override suspend fun updateSettings(
        campusId: String,
        studentLoanDays: Int,
        staffLoanDays: Int,
        studentMaxBooks: Int,
        staffMaxBooks: Int,
        finePerDay: Int,
        fineCap: Int
    ): LibrarySettings {
        // The request takes six Ints by position, so reordering these arguments still compiles but
        // swaps the settings.
        return slim.lib.updateLibrarySettings(
            campusId,
            UpdateLibrarySettingsRequest(studentLoanDays, staffLoanDays, studentMaxBooks, staffMaxBooks, finePerDay, fineCap)
        ).toDomain()
    }

    override suspend fun listBooks(campusId: String, query: String): List<LibraryBookSummary> {
        return slim.lib.getLibraryBooks(campusId, query).map { it.toDomain() }
    }

    override suspend fun getBook(campusId: String, bookId: String): LibraryBook {
        return slim.lib.getLibraryBook(campusId, bookId).toDomain()
    }

    override suspend fun addCopies(campusId: String, title: String, author: String, subject: String, isbn: String, count: Int): LibraryBook {
        // The request fields are all Strings passed by position, so their order must match
        // AddCopiesRequest or values land in the wrong fields silently.
        return slim.lib.addLibraryCopies(campusId, AddCopiesRequest(title, author, subject, isbn, count)).toDomain()
    }

    override suspend fun editBook(campusId: String, bookId: String, title: String, author: String, publisher: String, isbn: String, subject: String, shelf: String, notes: String): LibraryBook {
        // Same positional rule as AddCopiesRequest: seven Strings whose order must match
        // EditBookRequest.
        return slim.lib.editLibraryBook(campusId, bookId, EditBookRequest(title, author, publisher, isbn, subject, shelf, notes)).toDomain()
    }

    /**
     * The response is discarded, so callers must reload the book to see the copy's new status.
     */
    override suspend fun writeOffCopy(campusId: String, copyId: String, reason: String) {
        slim.lib.writeOffLibraryCopy(campusId, copyId, WriteOffCopyRequest(reason))
    }

    override suspend fun getBorrowerLoans(campusId: String, type: String, id: String): LibraryBorrowerLoans {
        return slim.lib.getLibraryLoans(campusId, type, id).toDomain()
    }

    override suspend fun searchAvailableBooks(campusId: String, query: String): List<LibraryBookSummary> {
        return slim.lib.searchAvailableLibraryBooks(campusId, query).map { it.toDomain() }
    }

    override suspend fun issue(campusId: String, copyId: String, type: String, id: String, displayDate: String): LibraryLoan {
        return slim.lib.issueLibraryLoan(campusId, IssueLoanRequest(copyId, type, id, displayDate)).toDomain()
    }

    override suspend fun returnCopy(campusId: String, loanId: String, displayDate: String, fineWaived: Boolean, replacementCharge: Int): LibraryLoan {
        return slim.lib.returnLibraryLoan(campusId, loanId, ReturnLoanRequest(displayDate, fineWaived, replacementCharge)).toDomain()
    }

    override suspend fun renew(campusId: String, loanId: String): LibraryLoan {
        return slim.lib.renewLibraryLoan(campusId, loanId).toDomain()
    }
}

/**
 * nextAccession comes only from the server; updateSettings never sends it.
 */
private fun LibrarySettingsDto.toDomain() = LibrarySettings(campusId, studentLoanDays, staffLoanDays, studentMaxBooks, staffMaxBooks, finePerDay, fineCap, nextAccession)
/**
 * Positional arguments, so this order must follow the LibraryBookSummary constructor.
 */
private fun LibraryBookSummaryDto.toDomain() = LibraryBookSummary(id, title, author, subject, shelf, isbn, copies, available)
private fun LibraryBookDto.toDomain() = LibraryBook(
    id = id, title = title, author = author, publisher = publisher, isbn = isbn, subject = subject, shelf = shelf, notes = notes,
    copies = copies.map { it.toDomain() }
)
/**
 * Status must match an enum name exactly, case included, before the fallback applies.
 */
private fun LibraryCopyDto.toDomain() = LibraryCopy(
    id = id, bookId = bookId, accessionNo = accessionNo,
    // Unknown status names fall back to AVAILABLE
    status = CopyStatus.entries.firstOrNull { it.name == status } ?: CopyStatus.AVAILABLE,
    price = price, writtenOffOn = writtenOffOn, writeOffReason = writeOffReason,
    loan = loan?.toDomain()
)
/**
 * Any borrower type other than the exact string "STAFF", including lowercase or unknown values,
 * becomes STUDENT.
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
private fun LibraryBorrowerLoansDto.toDomain() = LibraryBorrowerLoans(
    open = open.map { it.toDomain() }, history = history.map { it.toDomain() },
    maxBooks = maxBooks, finePerDay = finePerDay
)
