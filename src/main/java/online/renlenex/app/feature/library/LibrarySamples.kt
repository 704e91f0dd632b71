/*
 * Holds fixed in-memory library data for the feature's screens: settings, overdue loans, a home
 * state, book summaries, one book with its copies, an issue draft and one borrower's loans. All of
 * it is built directly from domain models. Several values are built from others. lateLoan and
 * ishitaLoans reuse entries of overdue, the first copy of wings carries overdue[0] as its loan,
 * and issueDraft looks up a copy of wings. Reordering or editing one list can therefore change the
 * values built from it. The fines in the sample loans agree with settings.finePerDay.
 */
package online.renlenex.app.feature.library

import online.renlenex.app.domain.model.BorrowerType
import online.renlenex.app.domain.model.CopyStatus
import online.renlenex.app.domain.model.LibraryBook
import online.renlenex.app.domain.model.LibraryBookSummary
import online.renlenex.app.domain.model.LibraryBorrower
import online.renlenex.app.domain.model.LibraryBorrowerLoans
import online.renlenex.app.domain.model.LibraryCopy
import online.renlenex.app.domain.model.LibraryCopyLookup
import online.renlenex.app.domain.model.LibraryLoan
import online.renlenex.app.domain.model.LibrarySettings
import online.renlenex.app.domain.model.LibrarySummary

public object LibrarySamples {

    public val settings: LibrarySettings = LibrarySettings(
        campusId = 1L,
        studentLoanDays = 14,
        staffLoanDays = 30,
        studentMaxBooks = 2,
        staffMaxBooks = 5,
        finePerDay = "2.00",
        fineCap = "100.00",
        nextAccession = 4913L,
    )

    /**
     * Reuses one id for the loan, copy, book and borrower. Every loan it builds is open: no
     * return, no outcome, zero renewals and no author. daysLate and fine are taken as given, and
     * fine stays null unless passed.
     */
    private fun loan(
        id: Long,
        title: String,
        acc: String,
        who: String,
        detail: String,
        type: BorrowerType = BorrowerType.STUDENT,
        due: String,
        late: Int,
        fine: String? = null,
    ): LibraryLoan = LibraryLoan(
        id = id,
        copyId = id,
        accessionNo = acc,
        bookId = id,
        title = title,
        author = null,
        borrower = LibraryBorrower(type, id, who, detail),
        issuedOn = "2026-09-08",
        dueOn = due,
        returnedOn = null,
        outcome = null,
        renewals = 0,
        daysLate = late,
        fine = fine,
        fineWaived = false,
        replacementCharge = null,
    )

    /**
     * The fines follow finePerDay 2.00: 14 days late gives 28.00 and 5 days gives 10.00, both
     * below fineCap 100.00. The staff loan has no fine. The list is already ordered most days late
     * first, the same order the overdue view model sorts into.
     */
    public val overdue: List<LibraryLoan> = listOf(
        loan(1, "Wings of Fire", "1042", "Aarav Mehta", "Class 7 — A", due = "2026-09-22", late = 14, fine = "28.00"),
        loan(2, "The Story of My Experiments with Truth", "0377", "Meena Gupta", "Teacher", BorrowerType.STAFF, due = "2026-09-25", late = 11),
        loan(3, "Panchatantra Tales", "2210", "Ishita Rao", "Class 4 — B", due = "2026-10-01", late = 5, fine = "10.00"),
    )

    /**
     * Index 2 is the third entry, the loan that is 5 days late. Changing the order of overdue
     * changes this value.
     */
    public val lateLoan: LibraryLoan = overdue[2]

    public val homeState: LibraryHomeState = LibraryHomeState(
        false,
        summary = LibrarySummary(onLoan = 12, overdue = 4912, titles = 214, copies = 1840),
        settings = settings,
        overdue = overdue,
    )

    public val wingsSummary: LibraryBookSummary = LibraryBookSummary(
        id = 1L, title = "Wings of Fire", author = "A. P. J. Abdul Kalam", subject = "Biography",
        shelf = "B3", isbn = "978-8173711466", copies = 3, available = 2,
    )

    /**
     * The list starts with wingsSummary, so it shares that object. The entry with 0 of 2 copies
     * available gives a title with nothing left to lend.
     */
    public val books: List<LibraryBookSummary> = listOf(
        wingsSummary,
        LibraryBookSummary(id = 2, title = "Malgudi Days", author = "R. K. Narayan", subject = "Fiction", shelf = "A1", isbn = null, copies = 2, available = 0),
        LibraryBookSummary(id = 3, title = "NCERT Science 8", author = "NCERT", subject = "Textbook", shelf = "T2", isbn = null, copies = 12, available = 11),
        LibraryBookSummary(id = 4, title = "Panchatantra Tales", author = null, subject = "Fiction", shelf = "A2", isbn = null, copies = 4, available = 3),
    )

    /**
     * The three copies cover the on-loan, available and damaged statuses. Copy 1042 holds
     * overdue[0] as its loan, and that loan has the same accession number. Only the damaged copy
     * has a write-off date and reason.
     */
    public val wings: LibraryBook = LibraryBook(
        id = 1,
        title = "Wings of Fire",
        author = "A. P. J. Abdul Kalam",
        publisher = "Universities Press",
        isbn = "978-8173711466",
        subject = "Biography",
        shelf = "B3",
        null,
        copies = listOf(
            LibraryCopy(id = 11, bookId = 1, accessionNo = "1042", status = CopyStatus.ON_LOAN, price = "250.00", writtenOffOn = null, writeOffReason = null, loan = overdue[0]),
            LibraryCopy(id = 12, bookId = 1, accessionNo = "1043", status = CopyStatus.AVAILABLE, price = "250.00", writtenOffOn = null, writeOffReason = null, loan = null),
            LibraryCopy(id = 13, bookId = 1, accessionNo = "0391", status = CopyStatus.DAMAGED, price = "250.00", writtenOffOn = "2026-03-03", writeOffReason = "torn", loan = null),
        ),
    )

    /**
     * The lookup pairs wings.copies[1], accession 1043 with status AVAILABLE, with wingsSummary.
     * The search results mix two students and one staff member.
     */
    public val issueDraft: IssueDraft = IssueDraft(
        lookup = LibraryCopyLookup(copy = wings.copies[1], book = wingsSummary),
        query = "Aarav",
        results = listOf(
            BorrowerOption(BorrowerType.STUDENT, 21, "Aarav Mehta", "Class 7 — A"),
            BorrowerOption(BorrowerType.STUDENT, 22, "Aarav Singh", "Class 3 — C"),
            BorrowerOption(BorrowerType.STAFF, 9, "Aarti Verma", "Staff · Accountant"),
        ),
    )

    /**
     * The borrower has two open loans, equal to maxBooks 2 and to settings.studentMaxBooks, so
     * this borrower is at the limit. One open loan is 5 days late and the other is 0 days late.
     * There is no history.
     */
    public val ishitaLoans: LibraryBorrowerLoans = LibraryBorrowerLoans(
        open = listOf(lateLoan, loan(4, "Malgudi Days", "0954", "Ishita Rao", "Class 4 — B", due = "2026-10-14", late = 0)),
        history = emptyList(),
        maxBooks = 2,
        finePerDay = "2.00",
    )
}
