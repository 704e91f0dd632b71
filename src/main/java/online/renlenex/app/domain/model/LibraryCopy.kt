package online.renlenex.app.domain.model

/**
 * A physical copy of a book, identified by its accession number.
 */
data class LibraryCopy(
    val id: Long,
    val bookId: Long,
    val accessionNo: String,
    val status: CopyStatus,
    /** Price of the copy as a money-string, or `null` if not recorded. */
    val price: String?,
    /** Write-off date; `null` unless the copy was written off. */
    val writtenOffOn: String?,
    /** Why the copy was written off, or `null`. */
    val writeOffReason: String?,
    /** The loan against this copy, or `null`. */
    val loan: LibraryLoan?,
)
