package online.renlenex.app.feature.transport

import online.renlenex.app.core.mvi.UiIntent
import online.renlenex.app.domain.model.BillingFrequency

/**
 * Sealed, so a when over intents can be exhaustive.
 */
sealed interface FaresIntent : UiIntent {

    /** Add a new band. */
    data object AddBand : FaresIntent

    /** Edit a band's label/amount/frequency by its [key]. */
    data class SetLabel(val key: Long, val value: String) : FaresIntent
    /**
     * Amount stays the raw typed string, so unparseable input can still reach this intent.
     */
    data class SetAmount(val key: Long, val value: String) : FaresIntent
    data class SetFrequency(val key: Long, val frequency: BillingFrequency) : FaresIntent

    /** Remove the band identified by [key]. */
    data class Remove(val key: Long) : FaresIntent

    /** Toggle a calendar month. */
    data class ToggleMonth(val month: Int) : FaresIntent

    data object Save : FaresIntent
}
