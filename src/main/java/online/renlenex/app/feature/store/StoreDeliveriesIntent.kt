package online.renlenex.app.feature.store

import online.renlenex.app.core.mvi.UiIntent

/**
 * Sealed, so an exhaustive `when` must handle every intent; `Cost` carries the typed text
 * unparsed, matching the string values in `costs`.
 */
sealed interface StoreDeliveriesIntent : UiIntent {
    /** Refetch the deliveries list. */
    data object Refresh : StoreDeliveriesIntent

    /** Open the costing panel for a delivery. */
    data class OpenCosts(val purchaseId: Long) : StoreDeliveriesIntent

    /** Edit the cost for one line in the open costing panel. */
    data class Cost(val lineId: Long, val value: String) : StoreDeliveriesIntent

    /** Save the entered costs for the open delivery. */
    data object SaveCosts : StoreDeliveriesIntent

    /** Close the costing panel. */
    data object CloseCosts : StoreDeliveriesIntent
}
