package online.renlenex.app.domain.model

/** Result of a bulk invoice run. */
data class InvoiceRunResult(
    val periodLabel: String,
    val generated: Int,
    val skipped: Int,
    val eligibleStudents: Int,
)
