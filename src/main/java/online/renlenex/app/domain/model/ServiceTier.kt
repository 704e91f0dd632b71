package online.renlenex.app.domain.model

/**
 * One service tier's amount and billing frequency.
 */
data class ServiceTier(
    val id: Long,
    val label: String,
    val amount: String,
    val billingFrequency: BillingFrequency,
)
