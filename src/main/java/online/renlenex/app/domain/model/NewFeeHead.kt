package online.renlenex.app.domain.model

/** Input shape for one fee head inside a [NewFeeStructure]. */
data class NewFeeHead(
    val name: String,
    val amount: String,
    val billingFrequency: BillingFrequency,
)
