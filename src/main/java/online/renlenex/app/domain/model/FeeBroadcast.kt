package online.renlenex.app.domain.model

/**
 * A request to apply one fee structure across every class at once.
 */
data class FeeBroadcast(
    val name: String,
    val amount: String,
    val academicYear: String,
    val billingFrequency: BillingFrequency,
)
