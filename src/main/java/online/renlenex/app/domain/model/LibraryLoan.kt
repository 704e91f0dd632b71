package online.renlenex.app.domain.model

/**
 * One loan record — an open loan or a closed one. Amounts are money-strings.
 */
data class LibraryLoan(
    val id: Long,
    val copyId: Long,
    val accessionNo: String,
    val bookId: Long,
    val title: String,
    val author: String?,
    val borrower: LibraryBorrower,
    /** Issue date. */
    val issuedOn: String,
    /** Due date. */
    val dueOn: String,
    /** Return date; `null` while the loan is open. */
    val returnedOn: String?,
    /** How the loan closed, or `null` while the loan is open. */
    val outcome: String?,
    /** Renewals granted so far. */
    val renewals: Int,
    /** Days the item was late; 0 when on time. */
    val daysLate: Int,
    /** Fine as a money-string, or `null` if none. */
    val fine: String?,
    /** True once the fine was waived. */
    val fineWaived: Boolean,
    /** Replacement charge as a money-string, or `null` if not billed. */
    val replacementCharge: String?,
) {
    /** A loan with no [outcome] is still open. */
    val isOpen: Boolean get() = outcome == null

    /** Whether the item was kept past its due date. */
    val isLate: Boolean get() = daysLate > 0
}
