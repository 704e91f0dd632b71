/*
 * Turns store-picker intents into state updates and loads the catalogue when the picker starts.
 * Each intent except Start is a synchronous state copy. Start resets the state and then fetches
 * active items and kits for the user's campus in the view model's scope.
 */
package online.renlenex.app.feature.store

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.StoreRepository

/**
 * Holds the store picker's tab, search query, selected child and the current selection:
 *  - "Own items": picking an item preselects its only active variant without a size label, if there is one;
 *    quantity is kept between 1 and 100;
 *  - "Required kits": picking a kit clears the item selection; a size is kept per kit item.
 */
class StorePickerViewModel(
    private val store: StoreRepository,
    private val auth: AuthRepository,
    private val campus: CampusRepository,
) : MviViewModel<StorePickerState, StorePickerIntent, StorePickerEffect>(StorePickerState()) {

    /**
     * Tab resets the whole selection, including quantity and kit sizes. Query and Child each
     * change only their own field.
     */
    override fun onIntent(intent: StorePickerIntent) = when (intent) {
        is StorePickerIntent.Start -> start(intent)
        is StorePickerIntent.Tab -> setState { it.copy(tab = intent.tab, itemId = null, variantId = null, qty = 1, kitId = null, kitSizes = emptyMap()) }
        is StorePickerIntent.Query -> setState { it.copy(query = intent.value) }
        is StorePickerIntent.Child -> setState { it.copy(studentId = intent.studentId) }
        is StorePickerIntent.PickItem -> setState {
            val item = it.items.firstOrNull { i -> i.id == intent.itemId }
            // singleOrNull yields null when two or more variants qualify, so an item with active
            // variants sized "S" and "M" plus two unsized ones gets no preselected variant.
            val only = item?.variants?.singleOrNull { v -> v.active && v.sizeLabel == null }
            // itemId is stored even if the item is missing from the list; kitSizes is left as it
            // was.
            it.copy(itemId = intent.itemId, variantId = only?.id, qty = 1, kitId = null)
        }
        is StorePickerIntent.PickVariant -> setState { it.copy(variantId = intent.variantId) }
        is StorePickerIntent.Qty -> setState { it.copy(qty = intent.qty.coerceIn(1, 100)) }
        is StorePickerIntent.PickKit -> setState { it.copy(kitId = intent.kitId, itemId = null, variantId = null, kitSizes = emptyMap()) }
        is StorePickerIntent.KitSize -> setState { it.copy(kitSizes = it.kitSizes + (intent.itemId to intent.variantId)) }
        // Tab, query and child survive the clear.
        StorePickerIntent.ClearPick -> setState { it.copy(itemId = null, variantId = null, qty = 1, kitId = null, kitSizes = emptyMap()) }
    }

    private fun start(intent: StorePickerIntent.Start) {
        // Replaces any earlier state. A null studentId falls back to the first child's first
        // component, or stays null when there are no children.
        setState { StorePickerState(children = intent.children, studentId = intent.studentId ?: intent.children.firstOrNull()?.first) }
        viewModelScope.launch {
            val c = storeCampusId(auth, campus)
            // Items and kits load concurrently once the campus id is known.
            val items = async { store.items(c, true) }
            val kits = async { store.kits(c, activeOnly = true) }
            val i = items.await()
            val k = kits.await()
            // Only the items result decides success; a failed kit load leaves an empty kit list.
            when (i) {
                is AppResult.Success -> setState { it.copy(loading = false, items = i.data, kits = (k as? AppResult.Success)?.data ?: emptyList()) }
                is AppResult.Failure -> setState { it.copy(loading = false, error = i.error.message ?: "Couldn't load the store") }
            }
        }
    }
}
