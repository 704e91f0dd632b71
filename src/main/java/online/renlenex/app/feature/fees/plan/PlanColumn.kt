package online.renlenex.app.feature.fees.plan

import online.renlenex.app.domain.model.BillingFrequency
import online.renlenex.app.domain.model.BillingRule

/**
 * A fee-plan column, built from a fee head's name, billing frequency and billing rule.
 */
data class PlanColumn(
    val name: String,
    val frequency: BillingFrequency,
    val rule: BillingRule = BillingRule.EVERY_CYCLE,
)
