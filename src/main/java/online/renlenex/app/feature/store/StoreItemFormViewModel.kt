/*
 * Drives a form for creating or editing a store item and its list of sizes. A Start intent fills
 * the state from an existing item, or leaves it blank for a new one. Each field intent trims or
 * filters its input and clears any shown error. Save checks the form, builds a StoreItemDraft, and
 * sends it to the repository off the main thread. On success it announces the store change and
 * emits a Done effect; on failure it shows the error message and leaves the form open.
 */
package online.renlenex.app.feature.store

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.StoreItemDraft
import online.renlenex.app.domain.model.StoreSizeDraft
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.StoreRepository

/** Create an item, edit one, and manage its sizes. */
class StoreItemFormViewModel(
    private val store: StoreRepository,
    private val auth: AuthRepository,
    private val campus: CampusRepository,
    private val dataChanges: DataChanges,
) : MviViewModel<ItemFormState, ItemFormIntent, StoreSheetEffect>(ItemFormState()) {

    override fun onIntent(intent: ItemFormIntent) {
        when (intent) {
            is ItemFormIntent.Start -> setState {
                val item = intent.item
                // "41" not "41.00" in the field.
                if (item == null) ItemFormState(categories = intent.categories) else ItemFormState(
                    editingId = item.id,
                    name = item.name,
                    category = item.category.orEmpty(),
                    price = item.salePrice.removeSuffix(".00"),
                    lowLevel = item.lowStockLevel?.toString().orEmpty(),
                    active = item.active,
                    hasSizes = item.hasSizes,
                    sizes = item.variants.mapNotNull { v ->
                        v.sizeLabel?.let {
                            // Variants with no size label are dropped. A size that inherits the
                            // item price gets an empty price field, so the field does not echo the
                            // item price.
                            StoreSizeDraft(
                                id = v.id,
                                label = it,
                                salePrice = if (v.ownPrice) v.salePrice.removeSuffix(".00") else "",
                                active = v.active,
                            )
                        }
                    },
                    categories = intent.categories,
                )
            }
            is ItemFormIntent.Name -> set { copy(name = intent.v.take(120), error = null) }
            is ItemFormIntent.Category -> set { copy(category = intent.v.take(60), error = null) }
            is ItemFormIntent.Price -> set { copy(price = intent.v.money(), error = null) }
            is ItemFormIntent.LowLevel -> set { copy(lowLevel = intent.v.digits(), error = null) }
            is ItemFormIntent.Active -> set { copy(active = intent.v) }
            is ItemFormIntent.HasSizes -> set {
                copy(
                    hasSizes = intent.v,
                    // Switching sizes on seeds one row so the blank isn't empty.
                    sizes = if (intent.v && sizes.isEmpty()) listOf(StoreSizeDraft(id = null, label = "", salePrice = "")) else sizes,
                    error = null,
                )
            }
            is ItemFormIntent.SizeLabel -> editSize(intent.index) { it.copy(label = intent.v.take(30)) }
            is ItemFormIntent.SizePrice -> editSize(intent.index) { it.copy(salePrice = intent.v.money()) }
            // New rows start with a null id and empty label and price, the same as the row seeded
            // when sizes are switched on.
            ItemFormIntent.AddSize -> set { copy(sizes = sizes + StoreSizeDraft(id = null, label = "", salePrice = "")) }
            is ItemFormIntent.RemoveSize -> set { copy(sizes = sizes.filterIndexed { i, _ -> i != intent.index }) }
            ItemFormIntent.Save -> save()
        }
    }

    /**
     * Runs the block with the current state as its receiver, so each intent can be written as a
     * plain copy(...).
     */
    private inline fun set(noinline block: ItemFormState.() -> ItemFormState) = setState { block() }

    /**
     * An index outside the list matches no row, so the sizes stay as they are and only the error
     * is cleared.
     */
    private fun editSize(index: Int, block: (StoreSizeDraft) -> StoreSizeDraft) = set {
        copy(
            sizes = sizes.mapIndexed { i, s -> if (i == index) block(s) else s },
            error = null,
        )
    }

    private fun save() {
        val s = currentState
        // Ignores a second Save while an earlier one is still running.
        if (s.saving) return

        // Rows with a blank label are dropped. With sizes switched off, the draft gets no sizes,
        // but the rows stay in state in case sizes are switched back on.
        val sizes = if (s.hasSizes) s.sizes.filter { it.label.isNotBlank() } else emptyList()
        val problem = when {
            s.name.isBlank() -> "Give the item a name"
            // "650" passes this check, while "" or "." fails.
            s.price.toDoubleOrNull() == null -> "Enter what it sells for, e.g. 650"
            s.hasSizes && sizes.isEmpty() -> "Add at least one size, or switch sizes off"
            // The comparison ignores case and surrounding spaces, so " M" and "m" count as the
            // same size. With no sizes the check always passes.
            sizes.map { it.label.trim().lowercase() }.let { it.size != it.toSet().size } -> "A size is listed twice"
            else -> null
        }
        if (problem != null) {
            set { copy(error = problem) }
            return
        }

        // A blank category becomes null. An empty low-stock field also becomes null through
        // toIntOrNull.
        val draft = StoreItemDraft(
            name = s.name.trim(),
            category = s.category.trim().ifEmpty { null },
            salePrice = s.price,
            lowStockLevel = s.lowLevel.toIntOrNull(),
            active = s.active,
            sizes = sizes,
        )
        // The saving flag is set before the launch, so a quick second tap hits the guard above.
        set { copy(saving = true, error = null) }
        viewModelScope.launch {
            // A form with an editingId updates that item; a form without one creates a new item
            // for the store's campus.
            val result = s.editingId?.let { store.updateItem(it, draft) }
                ?: store.createItem(draft, storeCampusId(auth, campus))
            when (result) {
                is AppResult.Success -> {
                    // Tell other screens the store data changed.
                    dataChanges.notifyStoreChanged()
                    set { copy(saving = false) }
                    // The message uses the trimmed name, so " Mug " becomes "Mug added to the
                    // store".
                    sendEffect(StoreSheetEffect.Done(if (s.editingId == null) "${draft.name} added to the store" else "${draft.name} saved"))
                }
                is AppResult.Failure -> set { copy(saving = false, error = result.error.message) }
            }
        }
    }
}
