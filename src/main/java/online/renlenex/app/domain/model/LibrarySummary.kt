package online.renlenex.app.domain.model

/** Library loan and catalogue counts. */
data class LibrarySummary(
    val onLoan: Int,
    val overdue: Int,
    val titles: Int,
    val copies: Int,
)
