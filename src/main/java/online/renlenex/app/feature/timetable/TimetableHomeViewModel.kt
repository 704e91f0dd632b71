/*
 * Loads the timetable home screen's data and handles the cover and bulk-print sheets through an
 * intent-in, state-and-effect-out loop. Each reload pass reads the campus, slots, calendar, cover
 * needs and coverage one after another, then writes them into the state with a single update.
 * Data-change events trigger further passes. Print intents build a class or teacher selection in
 * the state, and RunPrint sends that selection to the repository and emits the returned document
 * as an effect. Failures appear as Error effects and do not throw.
 */
package online.renlenex.app.feature.timetable

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CalendarRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.EmployeeRepository
import online.renlenex.app.domain.repository.TimetableRepository
import online.renlenex.app.feature.attendance.attendanceToday

/** Loads the timetable coverage and drives the cover and bulk-print sheets. */
class TimetableHomeViewModel(
    private val timetableRepository: TimetableRepository,
    private val campusRepository: CampusRepository,
    private val employeeRepository: EmployeeRepository,
    private val authRepository: AuthRepository,
    private val calendarRepository: CalendarRepository,
    dataChanges: DataChanges,
) : MviViewModel<TimetableHomeState, TimetableHomeIntent, TimetableHomeEffect>(TimetableHomeState()) {

    /**
     * canEdit is set before the first reload and is never recomputed here, while each reload pass
     * reads the current user again to decide about cover needs.
     */
    init {
        // Whether the current user may manage the timetable.
        setState { it.copy(canEdit = authRepository.currentUser()?.can("MANAGE_TIMETABLE") == true) }
        reload()
        // Reloads on every timetable, attendance (cover today) or class change for as long as the view model's scope lives.
        viewModelScope.launch { merge(dataChanges.timetableChanged, dataChanges.attendanceChanged, dataChanges.classesChanged).collect { reload() } }
    }

    override fun onIntent(intent: TimetableHomeIntent) {
        when (intent) {
            TimetableHomeIntent.Refresh -> reload()
            TimetableHomeIntent.OpenCover -> setState { it.copy(coverOpen = true) }
            TimetableHomeIntent.CloseCover -> setState { it.copy(coverOpen = false) }
            // A class whose filled count is zero starts unticked. With classes A (filled 5) and B
            // (filled 0), the selection starts as {A}. Reopening the sheet replaces any earlier
            // class selection.
            TimetableHomeIntent.OpenPrint -> setState {
                // Default to the classes that actually have timetable periods.
                val scheduled = it.classes.filter { c -> c.filled > 0 }.map { c -> c.classId }.toSet()
                it.copy(printOpen = true, printTarget = PrintTarget.Classes, printClassIds = scheduled)
            }
            TimetableHomeIntent.ClosePrint -> setState { it.copy(printOpen = false) }
            is TimetableHomeIntent.SelectPrintTarget -> {
                setState { it.copy(printTarget = intent.target) }
                // The teacher roster loads lazily, only the first time the user switches the
                // target to teachers.
                if (intent.target == PrintTarget.Teachers) loadTeachers()
            }
            is TimetableHomeIntent.TogglePrintClass ->
                setState { it.copy(printClassIds = it.printClassIds.toggle(intent.classId)) }
            is TimetableHomeIntent.TogglePrintTeacher ->
                setState { it.copy(printTeacherIds = it.printTeacherIds.toggle(intent.teacherId)) }
            TimetableHomeIntent.ToggleAllPrint -> setState { state ->
                val full = state.allPrintSelected
                when (state.printTarget) {
                    PrintTarget.Classes -> state.copy(
                        printClassIds = if (full) emptySet() else state.classes.map { c -> c.classId }.toSet(),
                    )
                    PrintTarget.Teachers -> state.copy(
                        printTeacherIds = if (full) emptySet() else state.teachers.map { t -> t.teacherId }.toSet(),
                    )
                }
            }
            TimetableHomeIntent.RunPrint -> runPrint()
        }
    }

    /** Pull the teacher roster the staff print option selects from (loaded once). */
    private fun loadTeachers() {
        // This guard allows at most one roster request at a time. If a request returns an empty
        // roster, a later switch to teachers fetches it again.
        if (currentState.teachers.isNotEmpty() || currentState.teachersLoading) return
        setState { it.copy(teachersLoading = true) }
        viewModelScope.launch {
            // Only this single call's result, after filtering with printableTeachers, is offered
            // for selection.
            when (val r = employeeRepository.list(null, "Teacher", "ACTIVE", 1, 200, campusId())) {
                is AppResult.Success ->
                    setState { it.copy(teachersLoading = false, teachers = r.data.items.printableTeachers()) }
                is AppResult.Failure -> {
                    // The loading flag is cleared on failure too, so the guard above allows a
                    // retry.
                    setState { it.copy(teachersLoading = false) }
                    sendEffect(TimetableHomeEffect.Error(r.error.message ?: "Could not load the staff list"))
                }
            }
        }
    }

    /** Opens the bulk timetable document for the selected classes or teachers. */
    private fun runPrint() {
        // The state is captured before the request, so the document name uses the target and count
        // chosen at tap time even if the selection changes while printing.
        val state = currentState
        if (!state.canRunPrint) return
        // Only the set for the active target is sent and the other list is left empty, so stale
        // picks from the other tab are ignored.
        val classIds = if (state.printTarget == PrintTarget.Classes) state.printClassIds.toList() else emptyList()
        val teacherIds = if (state.printTarget == PrintTarget.Teachers) state.printTeacherIds.toList() else emptyList()
        setState { it.copy(printing = true) }
        viewModelScope.launch {
            when (val r = timetableRepository.bulkPrintHtml(classIds, teacherIds)) {
                is AppResult.Success -> {
                    // The sheet closes only on success. A failure leaves it open with its
                    // selection intact, so the user can retry.
                    setState { it.copy(printing = false, printOpen = false) }
                    val kind = if (state.printTarget == PrintTarget.Classes) "classes" else "teachers"
                    // For example, with target Classes and printCount 3, the name becomes
                    // "timetables-classes-3".
                    sendEffect(TimetableHomeEffect.OpenDocument("timetables-$kind-${state.printCount}", r.data))
                }
                is AppResult.Failure -> {
                    setState { it.copy(printing = false) }
                    sendEffect(TimetableHomeEffect.Error(r.error.message ?: "Couldn't open the timetables"))
                }
            }
        }
    }

    /**
     * Adds a missing item or removes a present one. {1, 2} toggled with 2 gives {1}, and toggled
     * with 3 gives {1, 2, 3}.
     */
    private fun <T> Set<T>.toggle(item: T): Set<T> = if (item in this) this - item else this + item

    fun reload() {
        // The error is cleared at the start, so an old message does not show during the new load.
        setState { it.copy(loading = true, errorMessage = null) }
        viewModelScope.launch {
            // The campus is resolved once per pass, so every lookup in this pass uses the same
            // campus.
            val campus = campusId()
            val slots = timetableRepository.slots(campus)
            val schedule = (slots as? AppResult.Success)?.data
            // A failed slot lookup still counts as having a schedule.
            val scheduleReady = when (slots) {
                is AppResult.Success -> !slots.data.isEmpty
                is AppResult.Failure -> true
            }
            // Failed calendar lookups fall back to null weekly offs and an empty holiday list
            // instead of stopping the load.
            val weeklyOffs = (calendarRepository.weeklyOffs(campus) as? AppResult.Success)?.data
            val holidays = (calendarRepository.days(campus, null, null) as? AppResult.Success)?.data.orEmpty()
            // Cover needs are fetched only for users who can manage the timetable.
            val user = authRepository.currentUser()
            val coverNeeded =
                if (user?.can("MANAGE_TIMETABLE") == true) {
                    (timetableRepository.coverNeeded(null, campus) as? AppResult.Success)?.data
                } else {
                    null
                }
            // Only a coverage failure sets errorMessage and sends an error effect. All other
            // lookups fail silently.
            when (val result = timetableRepository.coverage(campus)) {
                is AppResult.Success -> setState {
                    it.copy(
                        loading = false,
                        coverage = result.data,
                        errorMessage = null,
                        hasSchedule = scheduleReady,
                        workingDays = schedule?.workingDays.orEmpty(),
                        scheduleCount = schedule?.schedules?.size ?: 0,
                        weeklyOffs = weeklyOffs,
                        holidays = holidays,
                        today = attendanceToday().toString(),
                        coverNeeded = coverNeeded,
                    )
                }
                is AppResult.Failure -> {
                    // This copy does not touch coverage or coverNeeded, so the previous values
                    // stay visible next to the error message.
                    setState {
                        it.copy(
                            loading = false,
                            errorMessage = result.error.message,
                            hasSchedule = scheduleReady,
                            workingDays = schedule?.workingDays.orEmpty(),
                            scheduleCount = schedule?.schedules?.size ?: 0,
                            weeklyOffs = weeklyOffs,
                            holidays = holidays,
                            today = attendanceToday().toString(),
                        )
                    }
                    sendEffect(TimetableHomeEffect.Error(result.error.message ?: "Could not load timetables"))
                }
            }
        }
    }

    /** A Super Admin works on the active campus; everyone else passes no campus. */
    private fun campusId(): Long? {
        // The user is read on every call, so a change of login or active campus affects the next
        // reload.
        val user = authRepository.currentUser()
        return if (user?.isSuperAdmin == true) campusRepository.activeCampusId() else null
    }
}
