package online.renlenex.app.domain.model

/** A cancelled run — its headline aggregates and per-class breakdown. */
data class CancelledRun(
    val periodLabel: String,
    val dryRun: Boolean,
    val invoices: Int,
    val students: Int,
    val reversed: String,
    val paidInvoices: Int,
    val paymentsFreed: String,
    val classes: List<CancelledRunClass>,
)
