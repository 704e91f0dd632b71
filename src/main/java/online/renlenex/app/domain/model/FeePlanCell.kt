/*
 * One class fee; amount is nullable and billingRule defaults to EVERY_CYCLE.
 */
package online.renlenex.app.domain.model

data class FeePlanCell(
    val classId: Long,
    val name: String,
    val billingFrequency: BillingFrequency,
    val amount: String?,
    val billingRule: BillingRule = BillingRule.EVERY_CYCLE,
)
