/*
 * Drives the transport home screen as an MVI view model. Intents from onIntent become immutable
 * state copies through setState. Repository calls run in viewModelScope coroutines and fold their
 * results back into state, or emit one-off effects for errors, documents and navigation.
 * Permissions are read once at construction, and every repository request is scoped through
 * campusId. A shared DataChanges stream links screens: creating a route announces a change, and
 * each announcement reloads the overview here, plus the unplaced riders while that list is shown.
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

class TransportHomeViewModel(
    private val transportRepository: TransportRepository,
    private val campusRepository: CampusRepository,
    private val authRepository: AuthRepository,
    private val dataChanges: DataChanges,
) : MviViewModel<TransportHomeState, TransportHomeIntent, TransportHomeEffect>(TransportHomeState()) {

    init {
        // canManage and canEditFares are set only here, from the user present at construction;
        // with no user both stay false.
        val user = authRepository.currentUser()
        setState {
            copy(canManage = user?.can("MANAGE_TRANSPORT") ?: false,
                canEditFares = user?.can("CONFIGURE_FEES") ?: false)
        }
        reload()
        // Refresh whenever transport data changes, and keep the unplaced list live while it is open.
        viewModelScope.launch {
            // The collector lives as long as viewModelScope. unplacedOpen is read at each change,
            // so a closed list is not fetched again.
            dataChanges.transportChanged.collect {
                reload()
                if (currentState.unplacedOpen) loadUnplaced()
            }
        }
    }

    override fun onIntent(intent: TransportHomeIntent) {
        when (intent) {
            TransportHomeIntent.Refresh -> reload()
            // The flag is set before the load, so a transport change that arrives mid-load also
            // refreshes the list.
            TransportHomeIntent.ShowUnplaced -> { setState { copy(unplacedOpen = true) }; loadUnplaced() }
            TransportHomeIntent.HideUnplaced -> setState { copy(unplacedOpen = false) }
            is TransportHomeIntent.Place -> setState { copy(placing = intent.rider) }
            TransportHomeIntent.DonePlacing -> setState { copy(placing = null) }
            TransportHomeIntent.NewRoute -> openNewRoute()
            is TransportHomeIntent.NewRouteName -> setState { copy(newRoute = newRoute?.copy(name = intent.value, error = null)) }
            is TransportHomeIntent.NewRouteVehicle -> setState { copy(newRoute = newRoute?.copy(vehicleId = intent.vehicleId)) }
            TransportHomeIntent.CreateRoute -> createRoute()
            TransportHomeIntent.CancelNewRoute -> setState { copy(newRoute = null) }
            TransportHomeIntent.OpenPrint -> setState {
                // Only routes with students are preselected. For example, routes with 12, 0 and 5
                // students preselect the first and the third.
                copy(printOpen = true, printRouteIds = routes.filter { it.students > 0 }.map { it.id }.toSet())
            }
            TransportHomeIntent.ClosePrint -> setState { copy(printOpen = false) }
            is TransportHomeIntent.TogglePrintRoute -> setState {
                copy(printRouteIds = if (intent.routeId in printRouteIds) printRouteIds - intent.routeId else printRouteIds + intent.routeId)
            }
            TransportHomeIntent.ToggleAllPrint -> setState {
                val all = routes.map { it.id }.toSet()
                // Any partial selection becomes all routes, and only an exact full selection is
                // cleared to none.
                copy(printRouteIds = if (printRouteIds == all) emptySet() else all)
            }
            TransportHomeIntent.RunPrint -> runPrint()
        }
    }

    /** Builds the selected route lists and opens them as a document. */
    private fun runPrint() {
        val ids = currentState.printRouteIds.toList()
        // Stops an empty print and a second tap while a request is already in flight.
        if (ids.isEmpty() || currentState.printing) return
        setState { copy(printing = true) }
        viewModelScope.launch {
            when (val r = transportRepository.printRoutes(ids)) {
                is AppResult.Success -> {
                    setState { copy(printOpen = false, printing = false) }
                    // The document name carries the count, so three selected routes give
                    // "route-lists-3".
                    sendEffect(TransportHomeEffect.OpenDocument("route-lists-${ids.size}", r.data))
                }
                is AppResult.Failure -> {
                    setState { copy(printing = false) }
                    sendEffect(TransportHomeEffect.Error(r.error.message ?: "Couldn't open the route lists"))
                }
            }
        }
    }

    /** "New route" opens the editor sheet; vehicles load for the vehicle picker. */
    private fun openNewRoute() {
        // Each opening starts a fresh draft, discarding any earlier name, vehicle or error.
        setState { copy(newRoute = NewRouteDraft()) }
        viewModelScope.launch {
            when (val r = transportRepository.vehicles(campusId())) {
                is AppResult.Success -> setState { copy(newRoute = newRoute?.copy(vehicles = r.data)) }
                is AppResult.Failure -> { /* vehicles are optional — saving works without one */ }
            }
        }
    }

    /** Creates the route, then opens its detail. */
    private fun createRoute() {
        val draft = currentState.newRoute ?: return
        // Whitespace-only names such as "   " fail here. Accepted names are trimmed before saving.
        if (draft.name.isBlank()) {
            setState { copy(newRoute = draft.copy(error = "Name the route, e.g. Route 3 — Model Town")) }
            return
        }
        setState { copy(newRoute = draft.copy(saving = true, error = null)) }
        viewModelScope.launch {
            // The draft is captured before launch, so edits typed while saving are not sent.
            when (val r = transportRepository.saveRoute(null, draft.name.trim(), draft.vehicleId, campusId())) {
                is AppResult.Success -> {
                    setState { copy(newRoute = null) }
                    // Notifying reaches the collector in init, which reloads the overview. The
                    // effect then opens the new route.
                    dataChanges.notifyTransportChanged()
                    sendEffect(TransportHomeEffect.OpenRoute(r.data.id, true))
                }
                is AppResult.Failure -> setState {
                    // The draft stays open with its input so the user can retry. If it was
                    // cancelled meanwhile, nothing is restored.
                    copy(newRoute = newRoute?.copy(saving = false, error = r.error.message ?: "Couldn't create the route"))
                }
            }
        }
    }

    fun reload() {
        // A failure keeps the previous overview. Its message is stored in errorMessage and is also
        // sent as an Error effect.
        setState { copy(loading = true, errorMessage = null) }
        viewModelScope.launch {
            when (val r = transportRepository.overview(campusId = campusId())) {
                is AppResult.Success -> setState { copy(loading = false, overview = r.data) }
                is AppResult.Failure -> {
                    val msg = r.error.message ?: "Couldn't load transport"
                    setState { copy(loading = false, errorMessage = msg) }
                    sendEffect(TransportHomeEffect.Error(msg))
                }
            }
        }
    }

    /** Pulls the riders list; only the unplaced ones are kept for the placement flow. */
    fun loadUnplaced() {
        setState { copy(unplacedLoading = true) }
        viewModelScope.launch {
            when (val r = transportRepository.riders(campusId())) {
                is AppResult.Success -> setState { copy(unplacedLoading = false, unplaced = r.data.unplaced) }
                is AppResult.Failure -> {
                    // On failure the previously loaded unplaced list is left as it was.
                    setState { copy(unplacedLoading = false) }
                    sendEffect(TransportHomeEffect.Error(r.error.message ?: "Couldn't load the list"))
                }
            }
        }
    }

    /** Only a super-admin scopes requests to the active campus; everyone else sends no campus. */
    private fun campusId(): Long? =
        if (authRepository.currentUser()?.isSuperAdmin == true) campusRepository.activeCampusId() else null
}
