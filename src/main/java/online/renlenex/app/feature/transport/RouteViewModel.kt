/*
 * Drives the route detail screen as an MVI view model: onIntent turns each user intent into a
 * state change, or launches a repository call whose result is folded back into state or sent out
 * as a one-shot effect. Loading fetches the route. Editing copies its stops into StopDraft rows,
 * which save() checks before handing the kept rows to saveStops. The add-students sheet, route
 * form, take-off, print and delete flows each keep their own slice of RouteState. Successful
 * writes call notifyTransportChanged, and init reloads the route on every transportChanged
 * emission, including the ones this class sends.
 */
package online.renlenex.app.feature.transport

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.Stop
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.StudentRepository
import online.renlenex.app.domain.repository.TransportRepository

/**
 * Saved stops use their server id as the row key, while new rows get keys counting down from -1.
 * Missing times become empty strings so text fields can bind to them, and riders holds the number
 * of students at the stop.
 */
private fun Stop.toDraft() = StopDraft(
    key = id,
    id = id,
    name = name,
    pickupTime = pickupTime.orEmpty(),
    dropTime = dropTime.orEmpty(),
    bandId = band.id,
    removed = false,
    riders = students.size,
)

/** Picker candidates for a target stop — everyone not already riding it. */
fun AddStudentsState.pickableIds(): List<Long> = students.map { it.id }.filter { riders?.of(it)?.stopId != stopId }

/** How many selected students are moving (vs joining a stop for the first time). */
fun AddStudentsState.movingCount(): Int = selected.count { sid -> riders?.of(sid)?.stopId?.let { it != stopId } == true }

/**
 * Route detail: viewing and editing its stops, adding students to a stop,
 * editing, printing and deleting the route.
 */
class RouteViewModel(
    internal val routeId: Long,
    startEditing: Boolean,
    internal val transportRepository: TransportRepository,
    private val studentRepository: StudentRepository,
    private val campusRepository: CampusRepository,
    private val authRepository: AuthRepository,
    internal val dataChanges: DataChanges,
) : MviViewModel<RouteState, RouteIntent, RouteEffect>(RouteState()) {

    /** Keys for stop rows not saved yet; counts down from -1. */
    private var nextKey = -1L

    /**
     * The one class load or search in flight. Each new one cancels it, so only the latest request
     * can fill the student list.
     */
    private var searchJob: Job? = null

    init {
        // canManage is set before load runs, because load's thenEdit check reads it once the route
        // arrives.
        setState {
            copy(canManage = authRepository.currentUser()?.can("MANAGE_TRANSPORT") ?: false)
        }
        load(thenEdit = startEditing)
        // This collector reloads with thenEdit = false even while editing. load only replaces
        // route, so open drafts are kept.
        viewModelScope.launch {
            dataChanges.transportChanged.collect { load(thenEdit = false) }
        }
    }

    override fun onIntent(intent: RouteIntent) {
        when (intent) {
            RouteIntent.Refresh -> load(thenEdit = false)

            RouteIntent.StartEditing -> startEditing()

            // nextKey-- hands out the current key and then decrements it: the first new row gets
            // -1 and the next gets -2. Clearing saveError hides a stale summary line.
            RouteIntent.AddStop -> setState {
                // A new stop takes the band of the last kept stop, or the
                // first band when there is none.
                val lastBand = keptDrafts.lastOrNull()?.bandId
                    ?: bands.firstOrNull()?.id
                copy(
                    drafts = drafts + StopDraft(nextKey--, null, "", "", "", lastBand),
                    saveError = null,
                )
            }

            is RouteIntent.SetName -> edit(intent.key) { copy(name = intent.value) }
            is RouteIntent.SetPickup -> edit(intent.key) { copy(pickupTime = intent.value) }
            is RouteIntent.SetDrop -> edit(intent.key) { copy(dropTime = intent.value) }
            is RouteIntent.SetBand -> edit(intent.key) { copy(bandId = intent.bandId) }

            is RouteIntent.MoveUp -> move(intent.key, -1)
            is RouteIntent.MoveDown -> move(intent.key, +1)

            is RouteIntent.ToggleRemove -> setState {
                // An unknown key leaves the state unchanged.
                val draft = drafts.find { it.key == intent.key } ?: return@setState this
                if (draft.id == null) {
                    // A stop that was never saved has nothing to remove from
                    // the server, so it is simply taken out of the list.
                    copy(drafts = drafts.filterNot { it.key == intent.key })
                } else {
                    // A saved stop is only flagged, so the row stays in the list and a second
                    // toggle restores it.
                    copy(
                        drafts = drafts.map { if (it.key == intent.key) it.copy(removed = !it.removed) else it },
                        saveError = null,
                    )
                }
            }

            RouteIntent.Save -> save()

            // The confirmation is asked for only when hasUnsavedChanges is true. Otherwise editing
            // ends at once.
            RouteIntent.RequestDiscard ->
                if (currentState.hasUnsavedChanges) setState { copy(confirmDiscard = true) }
                else stopEditing()

            RouteIntent.ConfirmDiscard -> stopEditing()
            RouteIntent.CancelDiscard -> setState { copy(confirmDiscard = false) }

            is RouteIntent.OpenStop -> setState { copy(openStopId = intent.stopId) }
            RouteIntent.CloseStop -> setState { copy(openStopId = null) }

            is RouteIntent.Move -> setState {
                // Moving a student closes the open stop sheet.
                copy(openStopId = null, moving = intent.student)
            }
            RouteIntent.DoneMoving -> setState { copy(moving = null) }

            is RouteIntent.TakeOff -> setState { copy(takingOff = intent.student) }
            // ConfirmTakeOff acts on whichever student TakeOff stored in takingOff.
            RouteIntent.ConfirmTakeOff -> takeOff()
            RouteIntent.CancelTakeOff -> setState { copy(takingOff = null) }

            is RouteIntent.OpenAdd -> openAdd(intent.stopId)
            RouteIntent.CloseAdd -> setState { copy(adding = null) }
            is RouteIntent.AddPickStop -> setState {
                // Changing the target stop keeps the current selection. pickableIds is then
                // measured against the new stop.
                copy(adding = adding?.copy(stopId = intent.stopId, error = null))
            }
            is RouteIntent.SwitchAddMode -> {
                // The list is emptied first, then refilled for the new mode. The classId or query
                // kept from earlier is reused. By-class with no class picked loads nothing, and a
                // search under two characters only clears.
                setState {
                    copy(
                        adding = adding?.copy(mode = intent.mode, students = emptyList(), error = null),
                    )
                }
                if (intent.mode == AddMode.ByClass) {
                    currentState.adding?.classId?.let(::loadClass)
                } else {
                    search(currentState.adding?.query.orEmpty())
                }
            }
            is RouteIntent.AddPickClass -> {
                // classId is stored before loading, so the stale-response check in loadClass
                // accepts this result.
                setState { copy(adding = adding?.copy(classId = intent.classId)) }
                loadClass(intent.classId)
            }
            is RouteIntent.AddQuery -> {
                // The query is stored first, because search drops any result whose query no longer
                // equals the one in state.
                setState { copy(adding = adding?.copy(query = intent.value)) }
                search(intent.value)
            }
            is RouteIntent.AddToggle -> setState {
                // Toggling does nothing when the add sheet is closed.
                val a = adding ?: return@setState this
                val selected = if (intent.studentId in a.selected) a.selected - intent.studentId
                               else a.selected + intent.studentId
                copy(adding = a.copy(selected = selected))
            }
            RouteIntent.AddToggleAll -> setState {
                val a = adding ?: return@setState this
                // Example: with pickable [1, 2, 3] and selected {2, 9}, not all are on, so
                // selected becomes {2, 9, 1, 3}. Pressing again removes 1, 2 and 3, leaving {9}.
                val pickable = a.pickableIds()
                // Select all adds every pickable student; deselect all
                // removes exactly those, leaving any other selection alone.
                val allOn = pickable.all { it in a.selected }
                val selected = if (allOn) a.selected - pickable.toSet() else a.selected + pickable
                copy(adding = a.copy(selected = selected))
            }
            RouteIntent.AddConfirm -> confirmAdd()

            RouteIntent.EditRoute -> openRouteForm()
            is RouteIntent.RouteName -> setState { copy(routeForm = routeForm?.copy(name = intent.value, error = null)) }
            is RouteIntent.RouteVehicle -> setState { copy(routeForm = routeForm?.copy(vehicleId = intent.vehicleId)) }
            RouteIntent.SaveRoute -> saveRoute()
            RouteIntent.CancelRouteForm -> setState { copy(routeForm = null) }

            RouteIntent.Print -> print()

            RouteIntent.RequestDelete -> setState { copy(confirmDelete = true) }
            RouteIntent.CancelDelete -> setState { copy(confirmDelete = false) }
            RouteIntent.ConfirmDelete -> deleteRoute()
        }
    }

    /**
     * The previous route stays on screen when the fetch fails. Only loading and errorMessage
     * change then.
     */
    internal fun load(thenEdit: Boolean) {
        setState { copy(loading = true, errorMessage = null) }
        viewModelScope.launch {
            when (val result = transportRepository.route(routeId)) {
                is AppResult.Success -> {
                    setState { copy(loading = false, route = result.data) }
                    // Opened with the edit flag, the screen goes straight
                    // into editing when the user may manage transport.
                    if (thenEdit && currentState.canManage) startEditing()
                }
                is AppResult.Failure -> setState {
                    // Falls back to a fixed message when the error has none.
                    copy(loading = false, errorMessage = result.error.message ?: "Couldn't load the route")
                }
            }
        }
    }

    /**
     * Does nothing until a route has loaded. Drafts are rebuilt from the route each time, so
     * drafts from an earlier session are dropped.
     */
    private fun startEditing() {
        val route = currentState.route ?: return
        setState {
            copy(
                editing = true,
                drafts = route.stops.map { it.toDraft() },
                saveError = null,
                rowErrors = emptyMap(),
            )
        }
        // Bands are fetched after editing has started. The blank starter row is added only when
        // they arrive, so if the fetch fails a route with no stops shows no rows.
        viewModelScope.launch {
            when (val bands = transportRepository.bands(campusId())) {
                is AppResult.Success -> setState {
                    // A route with no stops starts with one blank row.
                    val drafts = drafts.ifEmpty {
                        listOf(StopDraft(nextKey--, null, "", "", "", bands.data.firstOrNull()?.id))
                    }
                    copy(bands = bands.data, drafts = drafts)
                }
                is AppResult.Failure -> Unit // band dropdowns stay empty; editing still works
            }
        }
    }

    /**
     * Internal so saveStops can leave editing after a successful save. nextKey is not reset, so
     * new-row keys keep counting down across sessions.
     */
    internal fun stopEditing() {
        setState {
            copy(editing = false, drafts = emptyList(), saveError = null, rowErrors = emptyMap(), confirmDiscard = false)
        }
    }

    /**
     * Editing a row drops that row's error, so its message goes away once the user changes it. An
     * unknown key changes no row.
     */
    private fun edit(key: Long, change: StopDraft.() -> StopDraft) {
        setState {
            copy(
                drafts = drafts.map { if (it.key == key) it.change() else it },
                rowErrors = rowErrors - key,
            )
        }
    }

    /**
     * Example: with [A, B, C], moving C by -1 gives index 2 and target 1; removeAt(2) takes C out
     * and add(1, C) gives [A, C, B]. Moving the first row up or the last row down is out of range
     * and does nothing. Rows flagged removed still take up positions.
     */
    private fun move(key: Long, by: Int) {
        setState {
            val index = drafts.indexOfFirst { it.key == key }
            val target = index + by
            if (index < 0 || target < 0 || target >= drafts.size) return@setState this
            val reordered = drafts.toMutableList().apply { add(target, removeAt(index)) }
            copy(drafts = reordered)
        }
    }

    /**
     * Repeat taps while a save is running, and saves with nothing changed, are ignored.
     */
    private fun save() {
        val state = currentState
        if (state.saving || !state.hasUnsavedChanges) return

        // Every kept stop needs a name and a fare band; the errors are shown
        // on the rows that miss one.
        val kept = state.keptDrafts
        // Only kept drafts are checked, so rows flagged removed may stay blank.
        val blanks = kept.filter { it.name.isBlank() || it.bandId == null }
        if (blanks.isNotEmpty()) {
            setState {
                copy(
                    rowErrors = blanks.associate {
                        // When a row lacks both a name and a band, the name message wins.
                        it.key to if (it.name.isBlank()) "Name the stop" else "Pick a fare band"
                    },
                )
            }
            return
        }

        setState { copy(saving = true, saveError = null, rowErrors = emptyMap()) }
        // The same kept list goes to saveStops, which maps server errors back to rows by their
        // index in it.
        viewModelScope.launch { saveStops(kept) }
    }

    /**
     * Does nothing unless a student was picked with TakeOff.
     */
    private fun takeOff() {
        val target = currentState.takingOff ?: return
        // takingOffBusy marks the request as running. On failure takingOff is kept, so the
        // same student is still the one selected.
        setState { copy(takingOffBusy = true) }
        viewModelScope.launch {
            when (val result = transportRepository.unassign(target.studentId)) {
                is AppResult.Success -> {
                    setState { copy(takingOff = null, takingOffBusy = false) }
                    // The change notice also makes init's collector reload the route, so stop
                    // counts refresh.
                    dataChanges.notifyTransportChanged()
                    sendEffect(RouteEffect.Message("${target.name} is off transport from the next bill"))
                }
                is AppResult.Failure -> {
                    setState { copy(takingOffBusy = false) }
                    sendEffect(RouteEffect.Message(result.error.message ?: "Couldn't take them off"))
                }
            }
        }
    }

    private fun openAdd(preferStopId: Long?) {
        // Uses the requested stop, or else the route's first stop. With no stops it is null, and
        // confirmAdd does nothing until a stop is picked.
        val firstStop = preferStopId ?: currentState.route?.stops?.firstOrNull()?.id
        setState {
            copy(openStopId = null, adding = AddStudentsState(stopId = firstStop, loading = true))
        }
        viewModelScope.launch {
            val campus = campusId()
            // A failed class fetch counts as no classes. A failed riders fetch leaves riders null,
            // so pickableIds treats every student as pickable and movingCount is 0.
            val classes = (studentRepository.classes(campus) as? AppResult.Success)?.data.orEmpty()
            // Riders are loaded with the classes so the picker can tell who
            // already rides.
            val riders = (transportRepository.riders(campus) as? AppResult.Success)?.data
            setState {
                copy(adding = adding?.copy(classes = classes, loading = false, riders = riders))
            }
            // The first class is picked and loaded at once. With no classes, no list loads.
            classes.firstOrNull()?.let { first ->
                setState { copy(adding = adding?.copy(classId = first.id)) }
                loadClass(first.id)
            }
        }
    }

    /**
     * Only the first page, of up to 200 active students, is requested for the class.
     */
    private fun loadClass(classId: Long) {
        searchJob?.cancel()
        setState { copy(adding = adding?.copy(loading = true, error = null)) }
        searchJob = viewModelScope.launch {
            val result = studentRepository.list(search = null, classId = classId, status = "ACTIVE",
                page = 1, size = 200, campusId = campusId())
            setState {
                val a = adding
                // A slow response from a class they have since left must not
                // overwrite the list for the one they are looking at now.
                if (a == null || a.classId != classId || a.mode != AddMode.ByClass) this
                else copy(adding = when (result) {
                    is AppResult.Success -> a.copy(loading = false, students = result.data.items)
                    is AppResult.Failure -> a.copy(loading = false, error = result.error.message)
                })
            }
        }
    }

    private fun search(query: String) {
        searchJob?.cancel()
        // Queries under two characters after trimming, such as " a ", cancel any pending search
        // and clear the list without a request.
        if (query.trim().length < 2) {
            setState { copy(adding = adding?.copy(loading = false, students = emptyList())) }
            return
        }
        searchJob = viewModelScope.launch {
            // Each keystroke cancels this job during the delay, so a request goes out only after
            // 300 ms with no newer query.
            delay(300)
            setState { copy(adding = adding?.copy(loading = true, error = null)) }
            val result = studentRepository.list(search = query.trim(), classId = null, status = "ACTIVE",
                page = 1, size = 50, campusId = campusId())
            setState {
                val a = adding
                // The untrimmed query is compared with the one in state, so a result for an older
                // text is dropped.
                if (a == null || a.mode != AddMode.Search || a.query != query) this
                else copy(adding = when (result) {
                    is AppResult.Success -> a.copy(loading = false, students = result.data.items)
                    is AppResult.Failure -> a.copy(loading = false, error = result.error.message)
                })
            }
        }
    }

    private fun confirmAdd() {
        val a = currentState.adding ?: return
        val stopId = a.stopId ?: return
        // Nothing happens when no students are selected, or while an add is already running.
        if (a.selected.isEmpty() || a.saving) return
        setState { copy(adding = a.copy(saving = true, error = null)) }
        viewModelScope.launch {
            val result = transportRepository.bulkAssign(routeId, stopId, a.selected.toList())
            when (result) {
                is AppResult.Success -> {
                    setState { copy(adding = null) }
                    dataChanges.notifyTransportChanged()
                    // Reloaded so the stop's student count is current.
                    load(thenEdit = false)
                    // n is the count the server returns. For example, 1 gives "1 student added"
                    // and 3 gives "3 students added".
                    val n = result.data
                    sendEffect(RouteEffect.Message("$n student${if (n == 1) "" else "s"} added"))
                }
                is AppResult.Failure -> setState {
                    copy(adding = adding?.copy(saving = false, error = result.error.message ?: "Couldn't add them"))
                }
            }
        }
    }

    /**
     * The form opens at once with the route's name and vehicle. The vehicle list is filled in
     * later, and only if that fetch succeeds.
     */
    private fun openRouteForm() {
        val route = currentState.route ?: return
        setState {
            copy(routeForm = RouteFormDraft(name = route.name, vehicleId = route.vehicle?.id))
        }
        viewModelScope.launch {
            (transportRepository.vehicles(campusId()) as? AppResult.Success)?.let { result ->
                setState { copy(routeForm = routeForm?.copy(vehicles = result.data)) }
            }
        }
    }

    private fun saveRoute() {
        val rf = currentState.routeForm ?: return
        // isBlank also rejects a whitespace-only name. The name is trimmed when sent.
        if (rf.name.isBlank()) {
            setState { copy(routeForm = rf.copy(error = "Name the route")) }
            return
        }
        setState { copy(routeForm = rf.copy(saving = true, error = null)) }
        viewModelScope.launch {
            val result = transportRepository.saveRoute(routeId, rf.name.trim(), rf.vehicleId, campusId())
            when (result) {
                is AppResult.Success -> {
                    // The route is replaced with the server's version and the form closes.
                    setState { copy(route = result.data, routeForm = null) }
                    dataChanges.notifyTransportChanged()
                }
                is AppResult.Failure -> setState {
                    copy(routeForm = routeForm?.copy(saving = false, error = result.error.message ?: "Couldn't save"))
                }
            }
        }
    }

    private fun print() {
        // The printing flag drops repeat taps until the request ends.
        if (currentState.printing) return
        setState { copy(printing = true) }
        viewModelScope.launch {
            when (val url = transportRepository.printRoutes(listOf(routeId))) {
                is AppResult.Success -> {
                    setState { copy(printing = false) }
                    // The document key is built from the route id, and the URL comes from the
                    // repository.
                    sendEffect(RouteEffect.OpenDocument("route-list-$routeId", url.data))
                }
                is AppResult.Failure -> {
                    setState { copy(printing = false) }
                    sendEffect(RouteEffect.Message(url.error.message ?: "Couldn't open the route list"))
                }
            }
        }
    }

    private fun deleteRoute() {
        setState { copy(deleting = true) }
        viewModelScope.launch {
            when (val result = transportRepository.deleteRoute(routeId)) {
                is AppResult.Success -> {
                    // Both outcomes close the confirmation dialog. Only success closes the screen.
                    setState { copy(confirmDelete = false, deleting = false) }
                    dataChanges.notifyTransportChanged()
                    // The route is gone, so the screen closes.
                    sendEffect(RouteEffect.Closed)
                }
                is AppResult.Failure -> {
                    setState { copy(confirmDelete = false, deleting = false) }
                    sendEffect(RouteEffect.Message(result.error.message ?: "Couldn't delete the route"))
                }
            }
        }
    }

    /** The active campus for a super-admin, otherwise null. */
    private fun campusId(): Long? =
        if (authRepository.currentUser()?.isSuperAdmin == true) campusRepository.activeCampusId() else null
}
