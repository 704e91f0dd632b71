/*
 * Defines, as one sealed set of UiIntent cases, every user action of the optional-services screen:
 * loading, adding or deleting services, and opening, editing, submitting, dismissing or deleting
 * billing tiers.
 */
package online.renlenex.app.feature.organization.services

import online.renlenex.app.core.mvi.UiIntent
import online.renlenex.app.domain.model.BillingFrequency

sealed interface OptionalServicesIntent : UiIntent {
    data object Load : OptionalServicesIntent
    data class AddServiceNameChanged(val value: String) : OptionalServicesIntent
    data object AddServiceSubmit : OptionalServicesIntent

    data class DeleteService(val id: Long) : OptionalServicesIntent

    /**
     * Carries only the service id, so the tier's label, amount and frequency arrive later through
     * their own change intents.
     */
    data class AddTierClicked(val serviceId: Long) : OptionalServicesIntent
    data class TierLabelChanged(val value: String) : OptionalServicesIntent
    /**
     * The amount stays raw text here and is not parsed as a number.
     */
    data class TierAmountChanged(val value: String) : OptionalServicesIntent
    data class TierFrequencyChanged(val value: BillingFrequency) : OptionalServicesIntent
    data object TierSubmit : OptionalServicesIntent
    data object TierDismissed : OptionalServicesIntent

    /**
     * Holds both ids, naming the tier and its owning service.
     */
    data class DeleteTier(val serviceId: Long, val tierId: Long) : OptionalServicesIntent
}
