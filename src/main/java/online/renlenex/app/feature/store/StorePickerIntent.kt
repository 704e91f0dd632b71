/*
 * Closed set of store picker actions, each a value type carrying its payload, so a when over
 * StorePickerIntent can be exhaustive.
 */
package online.renlenex.app.feature.store

import online.renlenex.app.core.mvi.UiIntent

/** Intents driving the store picker. */
sealed interface StorePickerIntent : UiIntent {
    /**
     * studentId is nullable, so Start can arrive without a selected child.
     */
    data class Start(val children: List<Pair<Long, String>>, val studentId: Long?) : StorePickerIntent
    data class Tab(val tab: PickerTab) : StorePickerIntent
    data class Query(val value: String) : StorePickerIntent
    data class Child(val studentId: Long) : StorePickerIntent
    data class PickItem(val itemId: Long) : StorePickerIntent
    data class PickVariant(val variantId: Long) : StorePickerIntent
    data class Qty(val qty: Int) : StorePickerIntent
    data class PickKit(val kitId: Long) : StorePickerIntent
    data class KitSize(val itemId: Long, val variantId: Long) : StorePickerIntent
    /**
     * Carries no payload, so one shared instance serves every use.
     */
    data object ClearPick : StorePickerIntent
}
