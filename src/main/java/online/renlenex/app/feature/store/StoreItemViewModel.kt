/*
 * Loads a store item, its movement history and the category names used across the campus's items
 * into screen state, and removes the item on request. A reload runs on construction, on a Refresh
 * intent and on each store-change signal while no delete is pending. A delete raises that same
 * signal and then emits a Deleted effect. The deleting flag keeps the listener from refetching an
 * item that is being removed.
 */
package online.renlenex.app.feature.store

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.StoreRepository

/**
 * Drives the store item detail screen: loads the item, its movement history, and the campus's
 * existing categories. Reacts to [DataChanges] so a change made elsewhere refreshes it.
 */
class StoreItemViewModel(
    private val itemId: Long,
    private val store: StoreRepository,
    private val auth: AuthRepository,
    private val campus: CampusRepository,
    private val dataChanges: DataChanges,
) : MviViewModel<StoreItemState, StoreItemIntent, StoreItemEffect>(StoreItemState()) {

    init {
        reload()
        // Re-fetch whenever store data changes, unless a delete is in progress.
        viewModelScope.launch { dataChanges.storeChanged.collect { if (!currentState.deleting) reload() } }
    }

    override fun onIntent(intent: StoreItemIntent) {
        when (intent) {
            StoreItemIntent.Refresh -> reload()
            StoreItemIntent.Delete -> delete()
        }
    }

    fun reload() {
        // The loading flag is set only while no item is held yet, so later refreshes keep the old
        // item on screen. canCost is false when there is no current user.
        setState {
            copy(
                loading = item == null,
                error = null,
                canCost = auth.currentUser()?.can("VIEW_STORE_COSTS") == true,
            )
        }
        viewModelScope.launch {
            // Run the item, movement-history and campus-items fetches concurrently.
            val itemJob = async { store.item(itemId) }
            val movesJob = async { store.movements(itemId) }
            val allJob = async { store.items(storeCampusId(auth, campus)) }

            val item = itemJob.await()
            // A failed movements fetch shows an empty history rather than an error. Categories
            // drop case-insensitive duplicates, keeping the first spelling seen, so "Tools" then
            // "tools" leaves "Tools", before sorting.
            val moves = (movesJob.await() as? AppResult.Success)?.data ?: emptyList()
            // A failed lookup just yields no categories.
            val categories = ((allJob.await() as? AppResult.Success)?.data ?: emptyList())
                .mapNotNull { it.category }
                .distinctBy { it.lowercase() }
                .sorted()

            when (item) {
                is AppResult.Success -> setState {
                    copy(loading = false, item = item.data, movements = moves, categories = categories)
                }
                is AppResult.Failure -> setState {
                    // On failure the earlier item, movements and categories stay in state and only
                    // the error is set.
                    copy(loading = false, error = item.error.message ?: "Couldn't load the item")
                }
            }
        }
    }

    private fun delete() {
        // Ignores repeat taps while a delete is running.
        if (currentState.deleting) return
        setState { copy(deleting = true) }
        viewModelScope.launch {
            when (val result = store.deleteItem(itemId)) {
                is AppResult.Success -> {
                    // The deleting flag stays true here, so this signal does not trigger a reload
                    // of the removed item.
                    dataChanges.notifyStoreChanged()
                    sendEffect(StoreItemEffect.Deleted)
                }
                is AppResult.Failure -> {
                    setState { copy(deleting = false) }
                    sendEffect(StoreItemEffect.Message(result.error.message ?: "Couldn't remove the item"))
                }
            }
        }
    }
}
