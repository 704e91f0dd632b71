/*
 * Closed set of kit form intents, so a `when` over them can be exhaustive: start from an optional
 * kit, edit name, price, active flag, classes and item lines, then save or delete.
 */
package online.renlenex.app.feature.store

import online.renlenex.app.core.mvi.UiIntent
import online.renlenex.app.domain.model.StoreKit

sealed interface KitFormIntent : UiIntent {
    /**
     * The kit is nullable, so Start can carry no kit.
     */
    data class Start(val kit: StoreKit?) : KitFormIntent

    data class Name(val v: String) : KitFormIntent

    data class SetPrice(val v: String) : KitFormIntent

    data class Active(val v: Boolean) : KitFormIntent

    /**
     * Carries only a class id, with no on or off value.
     */
    data class ToggleClass(val classId: Long) : KitFormIntent

    data class AddItem(val itemId: Long) : KitFormIntent

    data class LineQty(val itemId: Long, val qty: Int) : KitFormIntent

    data class RemoveItem(val itemId: Long) : KitFormIntent

    data object Save : KitFormIntent

    data object Delete : KitFormIntent
}
