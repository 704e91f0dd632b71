/*
 * Declares library operations, each suspending and returning AppResult. They cover setup of titles
 * and copies, an issue desk that works by accession number or loan id, and borrower and overdue
 * reports. Return, renew and lost each take an optional FineDecision, with the amount as a
 * nullable string. Paged reads come back as Page.
 */
package online.renlenex.app.domain.repository

import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.CopyStatus
import online.renlenex.app.domain.model.FineDecision
import online.renlenex.app.domain.model.LibraryBook
import online.renlenex.app.domain.model.LibraryBookSummary
import online.renlenex.app.domain.model.LibraryBorrowerLoans
import online.renlenex.app.domain.model.LibraryCopyLookup
import online.renlenex.app.domain.model.LibraryLoan
import online.renlenex.app.domain.model.LibrarySettings
import online.renlenex.app.domain.model.LibrarySummary
import online.renlenex.app.domain.model.NewLibraryBook
import online.renlenex.app.domain.model.Page

interface LibraryRepository {
    // Config & setup.
    suspend fun summary(campusId: Long?): AppResult<LibrarySummary>
    suspend fun settings(campusId: Long?): AppResult<LibrarySettings>
    suspend fun updateSettings(settings: LibrarySettings): AppResult<LibrarySettings>
    /**
     * Defaults to page 1 of 50 titles, not limited to available ones. Both query and campusId may
     * be null.
     */
    suspend fun books(
        campusId: Long?,
        query: String?,
        availableOnly: Boolean = false,
        page: Int = 1,
        size: Int = 50,
    ): AppResult<Page<LibraryBookSummary>>
    suspend fun book(id: Long): AppResult<LibraryBook>
    /** Creates a title on [campusId]. */
    suspend fun createBook(book: NewLibraryBook, campusId: Long?): AppResult<LibraryBook>
    suspend fun deleteBook(id: Long): AppResult<Unit>
    suspend fun addCopies(bookId: Long, count: Int, price: String?): AppResult<LibraryBook>
    /**
     * Returns the whole LibraryBook rather than the copy. writeOff and reason are nullable, while
     * restore is a plain flag.
     */
    suspend fun updateCopy(copyId: Long, writeOff: CopyStatus?, reason: String?, restore: Boolean): AppResult<LibraryBook>

    // Controlled issue desk.
    suspend fun byAccession(accessionNo: String, campusId: Long?): AppResult<LibraryCopyLookup>
    /**
     * status is a plain string, and the defaults give page 1 of 100 loans.
     */
    suspend fun loans(campusId: Long?, status: String, page: Int = 1, size: Int = 100): AppResult<Page<LibraryLoan>>
    /**
     * Both borrower ids are nullable, as are dueOn and campusId. The copy is named by accessionNo.
     */
    suspend fun issue(accessionNo: String, studentId: Long?, employeeId: Long?, dueOn: String?, campusId: Long?): AppResult<LibraryLoan>
    suspend fun returnLoan(loanId: Long, fine: FineDecision?, fineAmount: String?): AppResult<LibraryLoan>
    suspend fun renew(loanId: Long, fine: FineDecision?, fineAmount: String?): AppResult<LibraryLoan>
    suspend fun markLost(loanId: Long, fine: FineDecision?, replacementCharge: String?): AppResult<LibraryLoan>

    // Reports & borrower lookups.
    suspend fun overdueHtml(campusId: Long?): AppResult<String>
    suspend fun studentLoans(studentId: Long): AppResult<LibraryBorrowerLoans>
    suspend fun employeeLoans(employeeId: Long): AppResult<LibraryBorrowerLoans>
    /**
     * Takes no id, unlike the student, employee and child lookups around it.
     */
    suspend fun myLoans(): AppResult<LibraryBorrowerLoans>
    suspend fun childLoans(studentId: Long): AppResult<LibraryBorrowerLoans>
}
