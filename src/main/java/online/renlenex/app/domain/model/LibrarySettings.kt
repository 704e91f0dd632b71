package online.renlenex.app.domain.model

/** Loan rules for one campus. */
data class LibrarySettings(
    val campusId: Long,
    val studentLoanDays: Int,
    val staffLoanDays: Int,
    val studentMaxBooks: Int,
    val staffMaxBooks: Int,
    val finePerDay: String?,
    val fineCap: String?,
    val nextAccession: Long,
)
