package online.renlenex.app.feature.attendance

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.repository.AttendanceRepository
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.DashboardRepository

class AttendanceHomeViewModel(
    private val dashboardRepository: DashboardRepository,
    private val attendanceRepository: AttendanceRepository,
    private val campusRepository: CampusRepository,
    private val authRepository: AuthRepository,
    private val dataChanges: DataChanges,
) : MviViewModel<AttendanceHomeState, AttendanceHomeIntent, AttendanceHomeEffect>(AttendanceHomeState()) {

    private var loadJob: Job? = null

    init {
        load()
        // Every attendance change reloads the hub, and the collection ends only when
        // viewModelScope is cleared. Each load cancels the previous one, so loads don't overlap.
        viewModelScope.launch { dataChanges.attendanceChanged.collect { load() } }
    }

    override fun onIntent(intent: AttendanceHomeIntent) {
        when (intent) {
            AttendanceHomeIntent.Refresh -> load()
        }
    }

    /**
     * This never sets loading back to true. Both success and failure only clear it.
     */
    private fun load() {
        val local = authRepository.currentUser()
        // A missing user counts as non-office and falls through to the teacher view.
        val office = local?.can("MANAGE_EMPLOYEES") == true
        // The office flag is set before any fetch, so the screen can choose its layout while
        // counts are still loading.
        setState { it.copy(canMarkStaff = office) }
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            if (office) {
                // Office staff: today's campus-wide totals (marked/unmarked classes + staff).
                // A Super Admin scopes the summary to the active campus; everyone else sends null.
                val cid = if (local.isSuperAdmin) campusRepository.activeCampusId() else null
                // Pending is classes minus marked, floored at zero. For example, 12 classes with 9
                // marked gives 3.
                when (val r = dashboardRepository.summary(cid)) {
                    is AppResult.Success -> {
                        val s = r.data
                        setState {
                            it.copy(
                                loading = false,
                                classesToday = s.classesToday.toInt(),
                                classesNotTaken = (s.classesToday - s.classesMarkedToday).coerceAtLeast(0).toInt(),
                                ownClasses = false,
                                staffTotal = s.staffTotal?.toInt(),
                                // The unmarked staff count only applies when a staff total is reported.
                                staffUnmarked = s.staffTotal?.let { s.staffUnmarked.toInt() },
                                // Counted staff not yet present; only when presence is reported.
                                staffAway = if (s.staffPresentToday != null)
                                    (s.staffCounted - s.staffPresentToday!!).coerceAtLeast(0).toInt() else null,
                                // The holiday banner follows the same summary as the counts.
                                closedToday = s.closedToday,
                            )
                        }
                    }
                    // End loading on failure so the hub doesn't stay on the skeleton.
                    is AppResult.Failure -> setState { it.copy(loading = false) }
                }
            } else {
                when (val r = attendanceRepository.myClasses()) {
                    is AppResult.Success -> {
                        val n = r.data.myClasses.size
                        setState {
                            // With no classes, both counts stay null, so the hub shows no counts
                            // rather than zeros.
                            it.copy(
                                loading = false,
                                classesToday = n.takeIf { it > 0 },
                                classesNotTaken = if (r.data.myClasses.isNotEmpty()) r.data.unmarkedCount else null,
                                ownClasses = true,
                            )
                        }
                    }
                    // Symmetric with the office arm: stop loading on failure.
                    is AppResult.Failure -> setState { it.copy(loading = false) }
                }
            }
        }
    }
}
