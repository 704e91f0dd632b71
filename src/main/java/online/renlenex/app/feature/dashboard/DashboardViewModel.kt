/*
 * Drives the dashboard screen: intents and several change streams all funnel into load and
 * loadToday, which call repositories and write the results into DashboardState through setState.
 * load marks loading, builds a permission-shaped skeleton from the current user, and only then
 * requests the sections that user may see. loadToday separately replaces today's timetable
 * periods. The two absent sheets are set to a loading sheet at once, filled when their request
 * returns, and closed by setting them back to null. Super admins scope requests to the active
 * campus id; everyone else sends a null campus id.
 */
package online.renlenex.app.feature.dashboard

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.core.session.isTeachingLogin
import online.renlenex.app.core.session.watchDayRollover
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.repository.AttendanceRepository
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.DashboardRepository
import online.renlenex.app.domain.repository.TimetableRepository
import online.renlenex.app.feature.attendance.attendanceToday
import online.renlenex.app.feature.timetable.today

/**
 * MVI view model of the dashboard screen.
 *
 *  - A failed refresh sets [DashboardState.errorMessage]; the last good data
 *    stays on screen.
 */
class DashboardViewModel(
    private val dashboardRepository: DashboardRepository,
    private val campusRepository: CampusRepository,
    private val authRepository: AuthRepository,
    private val attendanceRepository: AttendanceRepository,
    private val timetableRepository: TimetableRepository,
    dataChanges: DataChanges,
) : MviViewModel<DashboardState, DashboardIntent, DashboardEffect>(
    initialState = DashboardState(),
) {

    init {
        // The first load starts during construction, so the screen fills without the UI sending
        // Load.
        onIntent(DashboardIntent.Load)
        viewModelScope.launch {
            // Every emission reruns load, so edits to students refresh the cards.
            dataChanges.studentsChanged.collect { load() }
        }
        viewModelScope.launch {
            // Attendance changes also rerun load, keeping the attendance cards current.
            dataChanges.attendanceChanged.collect { load() }
        }
        // When the day rolls over, reload the cards and today's timetable.
        viewModelScope.launch {
            // Both lambda arguments are ignored; a rollover reruns both loads.
            watchDayRollover { _, _ -> load(); loadToday() }
        }
        // Timetable changes refresh today's periods.
        viewModelScope.launch {
            dataChanges.timetableChanged.collect { loadToday() }
        }
    }

    private fun loadToday() {
        viewModelScope.launch {
            // On failure today is cleared to null, unlike load, which keeps the last good data.
            when (val r = timetableRepository.myTimetable()) {
                is AppResult.Success -> setState { copy(today = r.data.today()) }
                is AppResult.Failure -> setState { copy(today = null) }
            }
        }
    }

    override fun onIntent(intent: DashboardIntent) {
        when (intent) {
            DashboardIntent.Load -> {
                // load and loadToday each launch their own coroutine, so the two requests run side
                // by side.
                load()
                loadToday()
            }
            DashboardIntent.AbsentStaffRequested -> loadAbsentStaff()
            DashboardIntent.AbsentStaffDismissed ->
                setState { copy(absentStaff = null) }
            DashboardIntent.AbsentStudentsRequested -> loadAbsentStudents()
            DashboardIntent.AbsentStudentsDismissed ->
                setState { copy(absentStudents = null) }
        }
    }

    /**
     * Opens the absent-students sheet with today's list. A failure is
     * not swallowed — the sheet shows the backend message.
     */
    private fun loadAbsentStudents() {
        val data = currentState.data
        // Unmarked classes are the summary's classes today minus classes marked, e.g. 12 - 9 = 3;
        // with no data or summary yet this is 0.
        val unmarked = data?.summary?.let {
            it.classesToday - it.classesMarkedToday
        } ?: 0L
        // The count is taken from state before the launch, so the loading sheet and the final
        // sheet show the same value.
        setState { copy(absentStudents = AbsentStudentsSheet(isLoading = true, unmarkedClasses = unmarked)) }
        viewModelScope.launch {
            val user = authRepository.currentUser()
            // Only super admins pass a campus id, the active one; other users pass null.
            val campusId = if (user?.isSuperAdmin == true) campusRepository.activeCampusId() else null
            // The request uses attendanceToday() converted to a string as the date.
            when (val r = attendanceRepository.absentStudents(attendanceToday().toString(), campusId)) {
                is AppResult.Success -> setState { copy(
                    absentStudents = AbsentStudentsSheet(
                        isLoading = false, data = r.data, unmarkedClasses = unmarked,
                    ),
                ) }
                is AppResult.Failure -> setState { copy(
                    absentStudents = AbsentStudentsSheet(
                        isLoading = false, errorMessage = r.error.message, unmarkedClasses = unmarked,
                    ),
                ) }
            }
        }
    }

    /**
     * Tapping the absent card opens the absent-staff sheet and fills it
     * from [loadAbsentStaffSheet].
     */
    private fun loadAbsentStaff() {
        // The loading sheet is set before the coroutine starts, so the sheet opens at once.
        setState { copy(absentStaff = AbsentStaffSheet(isLoading = true)) }
        viewModelScope.launch {
            val sheet = loadAbsentStaffSheet(
                authRepository = authRepository,
                campusRepository = campusRepository,
                attendanceRepository = attendanceRepository,
                timetableRepository = timetableRepository,
            )
            // Whatever sheet loadAbsentStaffSheet returns replaces the loading sheet.
            setState { copy(absentStaff = sheet) }
        }
    }

    private fun load() {
        // Each load clears the previous error but leaves data in place.
        setState { copy(isLoading = true, errorMessage = null) }
        viewModelScope.launch {
            // me may be null; each permission check below then falls back to false.
            val me = authRepository.currentUser()
            // Shape the skeleton from the user's permissions BEFORE the request.
            setState { copy(
                skeleton = DashboardSkeleton(
                    me.isTeachingLogin,
                    me?.can("VIEW_LEDGER") ?: false,
                    me?.can("VIEW_ATTENDANCE") ?: false,
                ),
            ) }
            val campusId = if (me?.isSuperAdmin == true) campusRepository.activeCampusId() else null
            // Each include flag mirrors one permission; a user with only VIEW_LEDGER sends
            // includeLedger true and the other three false.
            when (val r = dashboardRepository.load(
                campusId = campusId,
                includeLedger = me?.can("VIEW_LEDGER") ?: false,
                includeTeaching = me?.can("VIEW_ATTENDANCE") ?: false,
                includeCounter = me?.can("COLLECT_PAYMENT") ?: false,
                includeClassDues = me?.can("VIEW_CLASS_DUES") ?: false,
            )) {
                is AppResult.Success -> setState {
                    // isTeachingOnly and canViewAttendance in the returned data are overwritten
                    // with values taken from the current user.
                    copy(
                        isLoading = false,
                        data = r.data.copy(
                            isTeachingOnly = me.isTeachingLogin,
                            canViewAttendance = me?.can("VIEW_ATTENDANCE") ?: false,
                        ),
                    )
                }
                is AppResult.Failure -> setState { copy(isLoading = false, errorMessage = r.error.message) }
            }
        }
    }

}
