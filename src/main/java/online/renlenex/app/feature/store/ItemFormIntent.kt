/*
 * Lists the actions a store item form sends as sealed MVI intents, each carrying one field's new
 * value, with sizes addressed by list position and saving as its own action.
 */
package online.renlenex.app.feature.store

import online.renlenex.app.core.mvi.UiIntent
import online.renlenex.app.domain.model.StoreItem

// ---------------------------------------------------------------------------
// Add / Edit item — MVI
// ---------------------------------------------------------------------------

sealed interface ItemFormIntent : UiIntent {
    /**
     * The item is nullable, so a form can start with or without an existing StoreItem.
     */
    data class Start(val item: StoreItem?, val categories: List<String>) : ItemFormIntent
    data class Name(val v: String) : ItemFormIntent
    data class Category(val v: String) : ItemFormIntent
    /**
     * Price text stays a raw String here, so any parsing is done by whoever handles the intent.
     */
    data class Price(val v: String) : ItemFormIntent
    data class LowLevel(val v: String) : ItemFormIntent
    data class Active(val v: Boolean) : ItemFormIntent
    data class HasSizes(val v: Boolean) : ItemFormIntent
    /**
     * The index is a position in the size list, and nothing here checks its range.
     */
    data class SizeLabel(val index: Int, val v: String) : ItemFormIntent
    data class SizePrice(val index: Int, val v: String) : ItemFormIntent
    data object AddSize : ItemFormIntent
    data class RemoveSize(val index: Int) : ItemFormIntent
    data object Save : ItemFormIntent
}
