package online.renlenex.app.domain.model

/** A publish run: academic year, period label, billing frequency and the optional period window. */
data class PublishRun(
    val academicYear: String,
    val periodLabel: String,
    val billingFrequency: BillingFrequency,
    val periodStart: String? = null,
    val periodEnd: String? = null,
)
