package online.renlenex.app.feature.organization.services

import online.renlenex.app.domain.model.BillingFrequency

/** Edited state of a service tier form. */
data class TierForm(
    val serviceId: Long,
    val label: String = "",
    val amount: String = "",
    val frequency: BillingFrequency = BillingFrequency.MONTHLY,
    val isSubmitting: Boolean = false,
)
