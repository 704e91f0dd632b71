package online.renlenex.app.domain.model

/** Per-head breakdown within a class publish. */
data class PublishHeadResult(
    val feeHeadId: Long,
    val name: String,
    val billingFrequency: BillingFrequency,
    val billingRule: BillingRule,
    val students: Int,
    val amount: String,
    val discount: String = "0.00",
)
