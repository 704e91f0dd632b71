package online.renlenex.app.feature.attendance

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDate
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.core.session.watchDayRollover
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.StaffAttendanceMark
import online.renlenex.app.domain.repository.AttendanceRepository
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository

/**
 * Staff roll-call — the daily staff attendance screen. Loads the staff roster for the
 * selected date, seeding unmarked rows with "PRESENT" (or "WEEK_OFF" on a closed day),
 * lets the user adjust status and check-in/out times, and saves the marks.
 */
class StaffAttendanceViewModel(
    private val attendanceRepository: AttendanceRepository,
    private val campusRepository: CampusRepository,
    private val authRepository: AuthRepository,
    /** Notified after a successful save. */
    private val dataChanges: DataChanges,
) : MviViewModel<StaffAttendanceState, StaffAttendanceIntent, StaffAttendanceEffect>(StaffAttendanceState()) {

    /**
     * Holds only the latest roster load, so a new load can cancel the one still running.
     */
    private var rosterJob: Job? = null

    init {
        loadRoster()
        // Follow the date across a midnight rollover.
        viewModelScope.launch { watchDayRollover(::rollOverTo) }
    }

    /** Switches to the date the rollover helper returns, if any. */
    internal fun rollOverTo(previous: LocalDate, current: LocalDate) {
        // A null result leaves the screen on its current date.
        rollCallDateAfterRollover(currentState.date, previous, current)?.let(::changeDate)
    }

    override fun onIntent(intent: StaffAttendanceIntent) {
        when (intent) {
            StaffAttendanceIntent.PrevDay -> changeDate(currentState.date.minusDay())
            StaffAttendanceIntent.NextDay -> changeDate(currentState.date.plusDay())
            is StaffAttendanceIntent.SetStatus ->
                setState { s -> s.copy(rows = s.rows.map { if (it.employeeId == intent.employeeId) it.copy(status = intent.status) else it }) }
            is StaffAttendanceIntent.SetCheckIn ->
                setState { s -> s.copy(rows = s.rows.map { if (it.employeeId == intent.employeeId) it.copy(checkIn = intent.value) else it }) }
            is StaffAttendanceIntent.SetCheckOut ->
                setState { s -> s.copy(rows = s.rows.map { if (it.employeeId == intent.employeeId) it.copy(checkOut = intent.value) else it }) }
            // Overwrites every row, including ones seeded or stored as "WEEK_OFF" on a closed day.
            StaffAttendanceIntent.MarkAllPresent ->
                setState { s -> s.copy(rows = s.rows.map { it.copy(status = "PRESENT") }) }
            StaffAttendanceIntent.Save -> save()
            StaffAttendanceIntent.Retry -> loadRoster()
        }
    }

    /** Campus to scope the roster to — only super-admins pass the active campus; others pass null. */
    private fun campusId(): Long? =
        authRepository.currentUser()?.let { user ->
            if (user.isSuperAdmin) campusRepository.activeCampusId() else null
        }

    private fun changeDate(date: LocalDate) {
        setState { it.copy(date = date) }
        loadRoster()
    }

    private fun loadRoster() {
        // Cancelling the previous load stops a slower reply for an earlier date from overwriting
        // the rows for the date now selected.
        rosterJob?.cancel()
        setState { it.copy(loading = true, errorMessage = null) }
        rosterJob = viewModelScope.launch {
            // Reads the date when the coroutine runs, so it sees the date changeDate has just set.
            when (val result = attendanceRepository.staffRoster(currentState.date.toString(), campusId())) {
                is AppResult.Success -> setState { s ->
                    val closed = result.data.closed
                    // Rows without a stored status are seeded with "WEEK_OFF" when the day is
                    // closed, otherwise "PRESENT". Missing times become empty strings for the text
                    // fields.
                    val rows = result.data.entries.map { e ->
                        StaffMarkRow(
                            employeeId = e.employeeId,
                            name = e.fullName,
                            employeeNo = e.employeeNo,
                            designation = e.designation,
                            photoUrl = e.photoUrl,
                            status = e.status ?: if (closed != null) "WEEK_OFF" else "PRESENT",
                            checkIn = e.checkIn.orEmpty(),
                            checkOut = e.checkOut.orEmpty(),
                        )
                    }
                    // The day counts as already recorded when at least one entry came back with a
                    // stored status. Seeded defaults do not count.
                    s.copy(
                        loading = false,
                        rows = rows,
                        alreadyRecorded = result.data.entries.any { it.status != null },
                        closed = closed,
                    )
                }
                // The rows, closed day and recorded flag belonged to the previous load, maybe of
                // another date, so they go rather than be saved under this one.
                is AppResult.Failure -> setState {
                    it.copy(loading = false, errorMessage = result.error.message, rows = emptyList(), alreadyRecorded = false, closed = null)
                }
            }
        }
    }

    private fun save() {
        // Also reached from the Save intent while saving is disabled, so the guard is needed here.
        if (!currentState.canSave) return
        setState { it.copy(saving = true) }
        viewModelScope.launch {
            // Blank or whitespace-only check-in and check-out values are sent as null rather than
            // as empty strings.
            val entries = currentState.rows.map { row ->
                StaffAttendanceMark(
                    employeeId = row.employeeId,
                    status = row.status,
                    checkIn = row.checkIn.trim().ifBlank { null },
                    checkOut = row.checkOut.trim().ifBlank { null },
                )
            }
            when (val result = attendanceRepository.markStaff(currentState.date.toString(), campusId(), entries)) {
                is AppResult.Success -> {
                    setState { it.copy(saving = false) }
                    sendEffect(StaffAttendanceEffect.Saved(result.data.toInt()))
                    // Listeners are notified only after a successful save, never on failure.
                    dataChanges.notifyAttendanceChanged()
                    // Reload from the server after saving.
                    loadRoster()
                }
                is AppResult.Failure -> {
                    // On failure the edited rows are kept, so the user can save again without
                    // re-entering them.
                    setState { it.copy(saving = false) }
                    sendEffect(StaffAttendanceEffect.Error(result.error.message ?: "Couldn't save attendance"))
                }
            }
        }
    }
}
