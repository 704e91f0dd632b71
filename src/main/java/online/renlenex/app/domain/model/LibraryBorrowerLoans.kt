package online.renlenex.app.domain.model

/**
 * A borrower's own loans: the open ones, the loan history and the loan limits.
 */
data class LibraryBorrowerLoans(
    val open: List<LibraryLoan>,
    val history: List<LibraryLoan>,
    /** Maximum number of books the borrower may have on loan. */
    val maxBooks: Int,
    /** The daily-fine rate as a money-string, or `null`. */
    val finePerDay: String?,
)
