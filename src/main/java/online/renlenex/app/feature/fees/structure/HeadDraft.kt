package online.renlenex.app.feature.fees.structure

import online.renlenex.app.domain.model.BillingFrequency

/**
 * One fee head being composed, with its per-field validation errors.
 */
data class HeadDraft(
    val name: String = "",
    val amount: String = "",
    val billingFrequency: BillingFrequency = BillingFrequency.MONTHLY,
    val nameError: String? = null,
    val amountError: String? = null,
)
