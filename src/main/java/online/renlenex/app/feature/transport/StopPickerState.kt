package online.renlenex.app.feature.transport

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.RouteDetail
import online.renlenex.app.domain.model.RouteSummary
import online.renlenex.app.domain.model.Stop

/**
 * State for the stop picker: pick a route, then one of its stops.
 *
 * Two modes off [currentStopId] — null for a first pick, set when moving an existing
 * stop, so saving the same stop again is not allowed.
 */
data class StopPickerState(
    val loading: Boolean = true,              // initial — routes still loading
    val routes: List<RouteSummary> = emptyList(),
    val selectedRouteId: Long? = null,
    /** The picked route's detail (with its stops), or null until one is picked / loaded. */
    val route: RouteDetail? = null,
    val loadingStops: Boolean = false,
    val selectedStopId: Long? = null,
    /** Null = first pick. Set = move-stop. */
    val currentStopId: Long? = null,
    val saving: Boolean = false,
    val error: String? = null,
) : UiState {
    val isMove: Boolean get() = currentStopId != null
    val selectedRoute: RouteSummary? get() = routes.firstOrNull { it.id == selectedRouteId }
    /**
     * A detail left over from a previously picked route yields no stops until the newly selected
     * route's detail arrives.
     */
    val stops: List<Stop> get() = route?.takeIf { it.id == selectedRouteId }?.stops.orEmpty()
    val selectedStop: Stop? get() = stops.firstOrNull { it.id == selectedStopId }
    /**
     * The selected stop must be among the shown stops. With no current stop, any picked stop
     * differs, so only move mode blocks saving the same stop.
     */
    val canSave: Boolean get() = selectedStop != null && selectedStopId != currentStopId && !saving
}
