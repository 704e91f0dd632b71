/*
 * Keeps the store's kits for the id that storeCampusId returns in the page state. Kits load once
 * when the view model is created, again on each Refresh intent, and again whenever the
 * store-changed stream emits. Each load replaces the kit list on success or sets an error on
 * failure.
 */
package online.renlenex.app.feature.store

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.StoreRepository

class StoreKitsViewModel(
    private val store: StoreRepository,
    private val auth: AuthRepository,
    private val campus: CampusRepository,
    private val dataChanges: DataChanges,
) : MviViewModel<StoreKitsState, StoreKitsIntent, StorePageEffect>(StoreKitsState()) {

    init {
        reload()
        viewModelScope.launch {
            dataChanges.storeChanged.collect { reload() }
        }
    }

    override fun onIntent(intent: StoreKitsIntent) = when (intent) {
        StoreKitsIntent.Refresh -> reload()
    }

    fun reload() {
        // The spinner shows only while no kits are held, so a reload keeps old kits on screen. Any
        // earlier error is cleared.
        setState { it.copy(loading = it.kits.isEmpty(), error = null) }
        viewModelScope.launch {
            when (val r = store.kits(storeCampusId(auth, campus))) {
                is AppResult.Success -> setState { it.copy(loading = false, kits = r.data) }
                is AppResult.Failure -> setState {
                    // Uses fixed text when the error has no message.
                    it.copy(loading = false, error = r.error.message ?: "Couldn't load the kits")
                }
            }
        }
    }
}
