/*
 * Loads the purchases for the store campus and handles editing of unit costs per purchase line.
 * Every change goes through setState: reload fills purchases and the canCost flag, OpenCosts fills
 * the costs map from the chosen purchase, Cost edits one entry, and SaveCosts sends the changed
 * lines one at a time. A successful save calls notifyStoreChanged, which this model also collects,
 * so the list reloads afterwards.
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

/**
 * Store deliveries — the purchases of the store campus, reloaded whenever the store data changes.
 * A user with `VIEW_STORE_COSTS` can open a purchase and enter a unit cost per line; only the
 * changed lines are saved.
 */
class StoreDeliveriesViewModel(
    private val store: StoreRepository,
    private val auth: AuthRepository,
    private val campus: CampusRepository,
    private val dataChanges: DataChanges,
) : MviViewModel<StoreDeliveriesState, StoreDeliveriesIntent, StorePageEffect>(StoreDeliveriesState()) {

    /**
     * The first load runs at once; after that, every storeChanged emission triggers a reload,
     * including the ones this model sends from saveCosts.
     */
    init {
        reload()
        viewModelScope.launch {
            dataChanges.storeChanged.collect { reload() }
        }
    }

    override fun onIntent(intent: StoreDeliveriesIntent) {
        when (intent) {
            StoreDeliveriesIntent.Refresh -> reload()
            is StoreDeliveriesIntent.OpenCosts -> setState {
                // An unknown id leaves costing null and the costs map empty, which closes the
                // sheet instead of failing.
                val p = purchases.firstOrNull { it.id == intent.purchaseId }
                // A stored "12.00" is shown as "12", so whole amounts appear without decimals.
                copy(
                    costing = p,
                    costs = p?.lines?.associate { line ->
                        line.id to (line.unitCost?.removeSuffix(".00") ?: "")
                    } ?: emptyMap(),
                    costError = null,
                )
            }
            is StoreDeliveriesIntent.Cost -> setState {
                // Only digits and dots are kept, up to 10 characters, so "1,234.5x" becomes
                // "1234.5".
                copy(
                    costs = costs + (intent.lineId to intent.value.filter { it.isDigit() || it == '.' }.take(10)),
                    costError = null,
                )
            }
            StoreDeliveriesIntent.SaveCosts -> saveCosts()
            // Closing is ignored while a save is in progress, so the sheet stays open until the
            // result arrives.
            StoreDeliveriesIntent.CloseCosts -> if (!currentState.saving) setState { copy(costing = null) }
        }
    }

    fun reload() {
        // The loading flag is set only when no purchases are shown yet, so a refresh keeps the
        // current list on screen.
        setState { copy(loading = purchases.isEmpty(), error = null, canCost = auth.currentUser()?.can("VIEW_STORE_COSTS") ?: false) }
        viewModelScope.launch {
            when (val result = store.purchases(storeCampusId(auth, campus))) {
                is AppResult.Success -> setState { copy(loading = false, purchases = result.data) }
                is AppResult.Failure -> setState {
                    copy(loading = false, error = result.error.message ?: "Couldn't load deliveries")
                }
            }
        }
    }

    private fun saveCosts() {
        val sheet = currentState.costing ?: return
        if (currentState.saving) return
        // Post only the lines whose value actually changed; a blank entry is sent as null.
        val changed = sheet.lines.filter { line ->
            val entered = currentState.costs[line.id].orEmpty()
            // This uses the same ".00" trimming as OpenCosts, so a line the user did not touch is
            // not sent again.
            entered != (line.unitCost?.removeSuffix(".00") ?: "")
        }
        if (changed.isEmpty()) {
            setState { copy(costing = null) }
            return
        }
        // The saving flag set here also blocks a second save and a close until the first save
        // finishes.
        setState { copy(saving = true, costError = null) }
        viewModelScope.launch {
            // Lines are saved one after another. The first failure stops the loop: earlier lines
            // are already stored, and the sheet stays open with the error.
            for (line in changed) {
                val entered = currentState.costs[line.id].orEmpty()
                val cost = entered.takeIf { it.isNotBlank() }
                when (val r = store.setCost(line.id, cost)) {
                    is AppResult.Failure -> {
                        setState { copy(saving = false, costError = r.error.message) }
                        return@launch
                    }
                    is AppResult.Success -> Unit
                }
            }
            dataChanges.notifyStoreChanged()
            setState { copy(saving = false, costing = null) }
            sendEffect(StorePageEffect.Message("Costs saved"))
        }
    }
}
