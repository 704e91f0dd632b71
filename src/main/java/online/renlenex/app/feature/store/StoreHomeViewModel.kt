/*
 * Builds the store dashboard for the user's store campus by starting six repository requests at
 * once and merging their results into one state update. A reload runs at construction, on each
 * Refresh intent, and each time the storeChanged flow emits. Stock is required: if it fails, an
 * error message is set and the other results are ignored, while failures of the other requests
 * leave their fields null or empty.
 */
package online.renlenex.app.feature.store

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDate
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.StoreRepository

class StoreHomeViewModel(
    private val store: StoreRepository,
    private val auth: AuthRepository,
    private val campus: CampusRepository,
    private val dataChanges: DataChanges,
) : MviViewModel<StoreHomeState, StoreHomeIntent, StorePageEffect>(StoreHomeState()) {

    init {
        reload()
        // This collector lives as long as viewModelScope, so every store change triggers a full
        // reload.
        viewModelScope.launch { dataChanges.storeChanged.collect { reload() } }
    }

    override fun onIntent(intent: StoreHomeIntent) {
        when (intent) {
            StoreHomeIntent.Refresh -> reload()
        }
    }

    fun reload() {
        // Only show the loading state while no stock has been loaded yet.
        setState {
            // canCost is false when there is no current user, because the null-safe call then
            // yields null rather than true.
            copy(
                loading = stock == null,
                error = null,
                canCost = auth.currentUser()?.can("VIEW_STORE_COSTS") == true,
            )
        }
        viewModelScope.launch {
            val id = storeCampusId(auth, campus)
            val day = today()
            // Same year and month with day 1, so the month report covers the first of the month
            // through today inclusive.
            val monthStart = LocalDate(day.year, day.month, 1).toString()
            // All six requests start before any await, so they run concurrently and the awaits
            // below only order how results are read.
            val stockD = async { store.stock(id, true) }
            val todayD = async { store.salesReport(id, day.toString(), day.toString()) }
            val monthD = async { store.salesReport(id, monthStart, day.toString()) }
            val itemsD = async { store.items(id) }
            val kitsD = async { store.kits(id) }
            val purD = async { store.purchases(id) }

            val stockRes = stockD.await()
            if (stockRes is AppResult.Failure) {
                setState { copy(loading = false, error = stockRes.error.message ?: "Couldn't load the store") }
                return@launch
            }
            val itemsRes = itemsD.await()
            // Secondary results fall back to an empty list or null instead of failing the screen.
            val purchases = (purD.await() as? AppResult.Success)?.data ?: emptyList()
            val todayReport = (todayD.await() as? AppResult.Success)?.data
            val monthReport = (monthD.await() as? AppResult.Success)?.data
            val kits = (kitsD.await() as? AppResult.Success)?.data ?: emptyList()
            setState {
                // sizeCount counts active variants of active items only, so two active items with
                // 3 and 2 active variants give 5; lastDelivery is the first PURCHASE-kind entry in
                // the order the repository returns.
                copy(
                    loading = false,
                    stock = (stockRes as AppResult.Success).data,
                    today = todayReport,
                    month = monthReport,
                    itemCount = (itemsRes as? AppResult.Success)?.data?.count { x -> x.active },
                    sizeCount = (itemsRes as? AppResult.Success)?.data
                        ?.filter { x -> x.active }?.sumOf { x -> x.variants.count { v -> v.active } },
                    kits = kits,
                    lastDelivery = purchases.firstOrNull { x -> x.kind == "PURCHASE" },
                    deliveriesCostMissing = purchases.count { x -> x.costMissing },
                )
            }
        }
    }
}
