/*
 * Aggregates a publish run for one period: per-class results plus totals, late-fee figures and a
 * dry-run flag, with amounts kept as text.
 */
package online.renlenex.app.domain.model

data class PublishResult(
    val periodLabel: String,
    val academicYear: String,
    val billingFrequency: BillingFrequency,
    val dryRun: Boolean,
    val classes: List<PublishClassResult>,
    val totalInvoices: Int,
    val totalSkipped: Int,
    val totalAmount: String,
    val lateFeeInvoices: Int = 0,
    val lateFeeAmount: String = "0.00",
    val withdrawn: WithdrawnRun? = null,
    val transportSkipped: Boolean = false,
)
