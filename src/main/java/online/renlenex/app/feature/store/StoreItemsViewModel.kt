package online.renlenex.app.feature.store

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.StoreItem
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.StoreRepository

/** Browsable inventory list: search + category filter over a single campus-aware fetch. */
class StoreItemsViewModel(
    private val store: StoreRepository,
    private val auth: AuthRepository,
    private val campus: CampusRepository,
    private val dataChanges: DataChanges,
) : MviViewModel<StoreItemsState, StoreItemsIntent, StorePageEffect>(StoreItemsState()) {

    init {
        reload()
        // Refetch whenever the store data is reported as changed.
        viewModelScope.launch { dataChanges.storeChanged.collect { reload() } }
    }

    override fun onIntent(intent: StoreItemsIntent) = when (intent) {
        StoreItemsIntent.Refresh -> reload()
        is StoreItemsIntent.Query -> setState { copy(query = intent.value) }
        is StoreItemsIntent.Category -> setState { copy(category = intent.value) }
    }

    /** Fetch the items for the current campus; the current list stays in state while a refresh runs and on failure. */
    fun reload() {
        // The spinner shows only on the first load, so a refresh keeps the current grid visible.
        // The cost permission is read again on each reload, and is false when no user is signed
        // in.
        setState { copy(loading = items.isEmpty(), error = null, canCost = auth.currentUser()?.can("VIEW_STORE_COSTS") ?: false) }
        viewModelScope.launch {
            when (val r = store.items(campusId = storeCampusId(auth, campus))) {
                is AppResult.Success -> setState {
                    // Active items come first, then by name ignoring case, so an active "Zinc"
                    // sits above an inactive "Apple".
                    copy(
                        loading = false,
                        items = r.data.sortedWith(
                            compareBy<StoreItem> { !it.active }.thenBy { it.name.lowercase() },
                        ),
                    )
                }
                is AppResult.Failure -> setState { copy(loading = false, error = r.error.message ?: "Couldn't load the items") }
            }
        }
    }
}
