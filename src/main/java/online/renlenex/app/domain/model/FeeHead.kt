/*
 * Describes a named fee with its amount kept as a string, billed every cycle unless another rule
 * is given.
 */
package online.renlenex.app.domain.model

data class FeeHead(
    val id: Long,
    val name: String,
    val amount: String,
    val billingFrequency: BillingFrequency,
    val isOneTime: Boolean,
    /** See [BillingRule]. */
    val billingRule: BillingRule = BillingRule.EVERY_CYCLE,
)
