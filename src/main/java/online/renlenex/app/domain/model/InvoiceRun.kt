package online.renlenex.app.domain.model

/** Bulk invoice-generation run parameters. */
data class InvoiceRun(
    val classId: Long,
    val academicYear: String,
    val periodLabel: String,
    val billingFrequency: BillingFrequency,
    val periodStart: String? = null,
    val periodEnd: String? = null,
)
