/*
 * Keeps a boolean flow saying whether the current campus's store returns any active items,
 * re-querying it whenever store data is reported changed or refresh is called. Lookups run in a
 * private scope with a SupervisorJob, so one failed launch does not cancel the change collector or
 * later refreshes.
 */
package online.renlenex.app.feature.store

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.StoreRepository

/**
 * Store availability as a flow — whether the store has any active items
 * for the current campus.
 */
class StoreAvailability(
  private val store: StoreRepository,
  private val auth: AuthRepository,
  private val campus: CampusRepository,
  dataChanges: DataChanges,
) {
  private val scope = CoroutineScope(SupervisorJob())

  private val _available = MutableStateFlow(false)
  val available: StateFlow<Boolean> = _available

  init {
    // Re-check whenever store data changes.
    scope.launch { dataChanges.storeChanged.collect { refresh() } }
  }

  /**
   * Each call starts an independent lookup, so overlapping calls may finish in any order and the
   * last one to finish sets the value.
   */
  fun refresh() {
    scope.launch {
      val r = store.items(storeCampusId(auth, campus), activeOnly = true)
      // A failure keeps the previous value, which starts as false.
      if (r is AppResult.Success) _available.value = r.data.isNotEmpty()
    }
  }
}
