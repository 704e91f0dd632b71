/*
 * Drives the kit create/edit form: each intent rewrites one KitFormState, and Start replaces that
 * state wholesale, so edits made before it are lost. Start also loads the item pool and class rows
 * in parallel for the pickers. Save validates, then creates or updates; Delete removes an existing
 * kit. Both announce the store change and emit a Done effect on success, or put the failure
 * message into error.
 */
package online.renlenex.app.feature.store

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.StoreKit
import online.renlenex.app.domain.model.StoreKitDraft
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.ClassRepository
import online.renlenex.app.domain.repository.StoreRepository

/** MVI brain for the create/edit book kit sheet: a kit is a class-tagged set of store items sold together at a flat set price. */
class StoreKitFormViewModel(
    private val store: StoreRepository,
    private val classRepository: ClassRepository,
    private val auth: AuthRepository,
    private val campus: online.renlenex.app.domain.repository.CampusRepository,
    /** Notified after a save or removal. */
    private val dataChanges: DataChanges,
) : MviViewModel<KitFormState, KitFormIntent, StoreSheetEffect>(KitFormState()) {

    override fun onIntent(intent: KitFormIntent) {
        when (intent) {
            is KitFormIntent.Start -> start(intent.kit)
            is KitFormIntent.Name -> setState { copy(name = intent.v.take(120), error = null) }
            is KitFormIntent.SetPrice -> setState { copy(setPrice = intent.v.money(), error = null) }
            is KitFormIntent.Active -> setState { copy(active = intent.v) }
            is KitFormIntent.ToggleClass ->
                setState { copy(classIds = if (intent.classId in classIds) classIds - intent.classId else classIds + intent.classId) }
            is KitFormIntent.AddItem -> setState {
                // Adding an item already in the kit is a no-op.
                if (lines.any { it.first == intent.itemId }) this else copy(lines = lines + (intent.itemId to 1), error = null)
            }
            is KitFormIntent.LineQty -> setState {
                // Quantity is clamped, so 0 becomes 1 and 250 becomes 100; an itemId not in lines
                // changes nothing.
                copy(lines = lines.map { if (it.first == intent.itemId) it.first to intent.qty.coerceIn(1, 100) else it })
            }
            is KitFormIntent.RemoveItem -> setState { copy(lines = lines.filterNot { it.first == intent.itemId }) }
            KitFormIntent.Save -> save()
            KitFormIntent.Delete -> delete()
        }
    }

    private fun start(kit: StoreKit?) {
        setState {
            // With a null kit the form is blank but active is true, since null != false; a price
            // of "250.00" shows as "250", while "250.50" stays as is.
            KitFormState(
                editingId = kit?.id,
                name = kit?.name.orEmpty(),
                setPrice = kit?.setPrice?.removeSuffix(".00").orEmpty(),
                active = kit?.active != false,
                classIds = kit?.classes?.map { it.first }?.toSet().orEmpty(),
                lines = kit?.lines?.map { it.itemId to it.quantity }.orEmpty(),
            )
        }
        // The item pool and class rows the pickers draw on.
        viewModelScope.launch {
            val campusId = storeCampusId(auth, campus)
            // Both requests start before either is awaited, so they run concurrently and the state
            // is updated once, after both finish.
            val items = async { store.items(campusId, true) }
            val classes = async { classRepository.list(null, campusId) }
            val i = items.await()
            val k = classes.await()
            setState {
                // A failed class load only leaves the class list empty; error reflects the item
                // load alone, and a successful item load clears it. Labels join name and section,
                // so "5" and "A" give "5-A", and a null section gives "5".
                copy(
                    loading = false,
                    items = (i as? AppResult.Success)?.data.orEmpty(),
                    classes = (k as? AppResult.Success)?.data?.items
                        ?.map { it.id to listOfNotNull(it.name, it.section).joinToString("-") }
                        ?.sortedWith(compareBy(naturalOrder) { it.second })
                        .orEmpty(),
                    error = (i as? AppResult.Failure)?.error?.message,
                )
            }
        }
    }

    private fun save() {
        val s = currentState
        // Ignores repeat saves while one is in flight.
        if (s.saving) return
        val problem = when {
            s.name.isBlank() -> "Give the kit a name, e.g. Class 5 book set"
            s.lines.isEmpty() -> "Add at least one item"
            // A blank price passes and is sent as null; only non-blank text that fails to parse is
            // rejected.
            s.setPrice.isNotBlank() && s.setPrice.toDoubleOrNull() == null -> "The set price isn't a number"
            else -> null
        }
        // Stops here with the first problem found; saving is never set.
        if (problem != null) return setState { copy(error = problem) }
        // Built from the snapshot taken at entry, so later edits do not reach this save.
        val draft = StoreKitDraft(s.name.trim(), s.setPrice.ifBlank { null }, s.active, s.classIds.toList(), s.lines)
        setState { copy(saving = true, error = null) }
        viewModelScope.launch {
            // A known editingId means update; otherwise a new kit is created on the store campus.
            val r = s.editingId?.let { store.updateKit(it, draft) }
                ?: store.createKit(draft, storeCampusId(auth, campus))
            when (r) {
                is AppResult.Success -> {
                    // Listeners are told before the sheet's Done effect goes out.
                    dataChanges.notifyStoreChanged()
                    setState { copy(saving = false) }
                    sendEffect(StoreSheetEffect.Done("${draft.name} saved"))
                }
                is AppResult.Failure -> setState { copy(saving = false, error = r.error.message) }
            }
        }
    }

    private fun delete() {
        // An unsaved kit has nothing to delete, so this does nothing.
        val id = currentState.editingId ?: return
        setState { copy(deleting = true, error = null) }
        viewModelScope.launch {
            val r = store.deleteKit(id)
            when (r) {
                is AppResult.Success -> {
                    dataChanges.notifyStoreChanged()
                    setState { copy(deleting = false) }
                    sendEffect(StoreSheetEffect.Done("Kit removed"))
                }
                is AppResult.Failure -> setState { copy(deleting = false, error = r.error.message) }
            }
        }
    }
}
