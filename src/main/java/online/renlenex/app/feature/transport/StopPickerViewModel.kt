/*
 * Lets the user pick a transport route and then one of its stops, and assigns that stop to the
 * student. Init loads the route list once. Picking a route fetches its stops asynchronously. Save
 * sends the assignment. Every result goes into state through setState, and only a successful save
 * emits Done.
 */
package online.renlenex.app.feature.transport

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.TransportRepository

class StopPickerViewModel(
    private val studentId: Long,
    currentRouteId: Long?,
    currentStopId: Long?,
    private val transportRepository: TransportRepository,
    private val campusRepository: CampusRepository,
    private val authRepository: AuthRepository,
    private val dataChanges: DataChanges,
) : MviViewModel<StopPickerState, StopPickerIntent, StopPickerEffect>(
        StopPickerState(selectedRouteId = currentRouteId, selectedStopId = currentStopId, currentStopId = currentStopId),
    ) {
    init {
        viewModelScope.launch {
            val user = authRepository.currentUser()
            // The lookup is scoped to the active campus only for a super admin; for other users,
            // or when no user is signed in, null is passed.
            val campusId = if (user?.isSuperAdmin == true) campusRepository.activeCampusId() else null
            when (val result = transportRepository.overview(campusId)) {
                is AppResult.Success -> {
                    // A successful result with null data gives an empty route list rather than an
                    // error.
                    setState { copy(loading = false, routes = result.data?.routes.orEmpty()) }
                    // Opened with a current route — load its stops for editing.
                    currentState.selectedRouteId?.let { loadStops(it) }
                }
                is AppResult.Failure ->
                    setState { copy(loading = false, error = result.error.message ?: "Couldn't load routes") }
            }
        }
    }

    override fun onIntent(intent: StopPickerIntent) {
        when (intent) {
            is StopPickerIntent.PickRoute -> {
                // Picking the route that is already selected is ignored, so its loaded stops and
                // chosen stop are kept.
                if (currentState.selectedRouteId == intent.routeId) return
                // Clearing route and selectedStopId keeps the previous route's stops, and a stop
                // from them, from being shown or saved while the new route loads.
                setState { copy(selectedRouteId = intent.routeId, route = null, selectedStopId = null, error = null) }
                loadStops(intent.routeId)
            }
            is StopPickerIntent.PickStop -> setState { copy(selectedStopId = intent.stopId) }
            StopPickerIntent.Save -> save()
        }
    }

    private fun loadStops(routeId: Long) {
        // The flag is raised before the fetch starts; a load that a newer pick has superseded
        // leaves the flag for the newer load to clear.
        setState { copy(loadingStops = true) }
        viewModelScope.launch {
            when (val result = transportRepository.route(routeId)) {
                is AppResult.Success ->
                    setState {
                        if (selectedRouteId != routeId) this // a newer pick superseded this load
                        else copy(loadingStops = false, route = result.data)
                    }
                is AppResult.Failure ->
                    setState {
                        if (selectedRouteId != routeId) this // a newer pick superseded this load
                        else copy(loadingStops = false, error = result.error.message ?: "Couldn't load the stops")
                    }
            }
        }
    }

    private fun save() {
        // Save does nothing when no stop is chosen or when the state's canSave is false.
        val stopId = currentState.selectedStopId ?: return
        if (!currentState.canSave) return
        setState { copy(saving = true, error = null) }
        viewModelScope.launch {
            when (val result = transportRepository.assign(studentId, stopId)) {
                is AppResult.Success -> {
                    // Watchers of transport data are notified before the Done effect is sent.
                    dataChanges.notifyTransportChanged()
                    setState { copy(saving = false) }
                    sendEffect(StopPickerEffect.Done)
                }
                is AppResult.Failure ->
                    setState { copy(saving = false, error = result.error.message ?: "Couldn't save") }
            }
        }
    }
}
