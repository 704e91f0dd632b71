/*
 * Backs a paged staff list screen that holds an employee list and today's dashboard summary in one
 * shared state. Search and status intents trigger reload, which fetches page one and replaces the
 * list. loadMore appends the next page, and goToPage replaces the list with a chosen page. Any
 * list fetch is tracked in loadJob, and reload and goToPage cancel it first so an older response
 * cannot overwrite newer results. Collectors started in init re-run the fetches on staff or
 * attendance changes and on day rollover. The absent-staff sheet loads separately and is shown
 * while absentStaff is non-null.
 */
package online.renlenex.app.feature.staff

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.core.session.watchDayRollover
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.repository.AttendanceRepository
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.DashboardRepository
import online.renlenex.app.domain.repository.EmployeeRepository
import online.renlenex.app.domain.repository.TimetableRepository
import online.renlenex.app.feature.dashboard.AbsentStaffSheet
import online.renlenex.app.feature.dashboard.loadAbsentStaffSheet

/**
 * dataChanges is only used to subscribe in init, so it is not kept as a property.
 */
class StaffListViewModel(
    private val employeeRepository: EmployeeRepository,
    private val campusRepository: CampusRepository,
    private val authRepository: AuthRepository,
    dataChanges: DataChanges,
    private val dashboardRepository: DashboardRepository,
    private val attendanceRepository: AttendanceRepository,
    private val timetableRepository: TimetableRepository,
) : MviViewModel<StaffListState, StaffListIntent, StaffListEffect>(StaffListState()) {

    /**
     * Holds the pending debounced search, which is replaced on every keystroke.
     */
    private var searchJob: Job? = null
    /**
     * reload, loadMore and goToPage all assign this job, and reload and goToPage cancel the
     * previous one first.
     */
    private var loadJob: Job? = null

    // A super admin's list is scoped to the active campus; everyone else passes no campus.
    private fun campusId(): Long? =
        if (authRepository.currentUser()?.isSuperAdmin == true) campusRepository.activeCampusId() else null

    /**
     * Both fetches start at construction, so the screen begins loading without waiting for an
     * intent.
     */
    init {
        reload()
        loadToday()
        // Staff changes re-fetch both the list and the dashboard summary; attendance changes
        // re-fetch the summary only.
        viewModelScope.launch {
            dataChanges.staffChanged.collect {
                reload(); loadToday()
            }
        }
        viewModelScope.launch { dataChanges.attendanceChanged.collect { loadToday() } }
        // re-pull today's summary when the calendar day rolls over
        viewModelScope.launch {
            watchDayRollover { _, _ -> loadToday() }
        }
    }

    // Pulls the day's counts from the dashboard summary. Best-effort: a failure leaves the
    // state unchanged.
    private fun loadToday() {
        // This request is not tied to loadJob, so a reload that cancels a list fetch leaves it
        // running.
        viewModelScope.launch {
            when (val r = dashboardRepository.summary(campusId())) {
                is AppResult.Success -> setState { copy(today = r.data) }
                is AppResult.Failure -> { /* best-effort */
                }
            }
        }
    }

    override fun onIntent(intent: StaffListIntent) {
        when (intent) {
            is StaffListIntent.SearchChanged -> {
                setState { copy(search = intent.value) }
                searchJob?.cancel()                 // debounce while typing
                // With the 350 ms delay, quickly typing "ann" cancels the jobs for "a" and "an"
                // and fetches only once, for "ann".
                searchJob = viewModelScope.launch {
                    delay(SEARCH_DEBOUNCE_MS)
                    reload()
                }
            }
            is StaffListIntent.StatusFilterChanged -> {
                // A filter change reloads at once without the debounce. A search job that is still
                // pending will reload again later.
                setState { copy(status = intent.status) }
                reload()
            }
            StaffListIntent.LoadMore -> loadMore()
            is StaffListIntent.GoToPage -> goToPage(intent.page)
            StaffListIntent.Retry -> {
                reload(); loadToday()
            }
            StaffListIntent.AbsentStaffRequested -> {
                // The sheet first shows its loading state, and the launched load then replaces it
                // with the finished sheet.
                setState { copy(absentStaff = AbsentStaffSheet(isLoading = true)) }
                viewModelScope.launch {
                    val sheet = loadAbsentStaffSheet(
                        authRepository, campusRepository, attendanceRepository, timetableRepository
                    )
                    setState { copy(absentStaff = sheet) }
                }
            }
            StaffListIntent.AbsentStaffDismissed -> setState { copy(absentStaff = null) }
        }
    }

    private fun reload() {
        loadJob?.cancel()
        // isAppending is cleared here because a cancelled append never reaches its own reset.
        setState { copy(isLoading = true, isAppending = false, errorMessage = null) }
        loadJob = viewModelScope.launch {
            // currentState is read inside the coroutine, so the query uses the search and status
            // that setState has already written.
            val state = currentState
            when (val r = employeeRepository.list(
                search = state.search, designation = null, status = state.status, page = 1,
                size = state.pageSize, campusId = campusId(),
            )) {
                is AppResult.Success -> setState {
                    copy(
                        isLoading = false,
                        teachers = r.data.items, page = 1, total = r.data.total,
                    )
                }
                is AppResult.Failure -> setState { copy(isLoading = false, errorMessage = r.error.message) }
            }
        }
    }

    private fun loadMore() {
        val s = currentState
        // Refuses to stack appends, to append during a full reload, or to go past the last page.
        if (s.isLoading || s.isAppending || !s.hasMore) return
        setState { copy(isAppending = true) }
        loadJob = viewModelScope.launch {
            // This comes from the snapshot s, so with page 2 loaded it requests page 3, and page
            // becomes 3 on success.
            val nextPage = s.page + 1
            when (val r = employeeRepository.list(
                s.search,
                null,
                s.status,
                nextPage,
                s.pageSize,
                campusId()
            )) {
                is AppResult.Success -> setState {
                    // New items go after the ones already held. A failed append only clears
                    // isAppending and sets no errorMessage.
                    copy(
                        isAppending = false, teachers = teachers + r.data.items,
                        page = nextPage, total = r.data.total,
                    )
                }
                is AppResult.Failure -> setState { copy(isAppending = false) }
            }
        }
    }

    // Jumps straight to a page, replacing the list; a no-op when it's already the current page
    // and the list is loaded.
    private fun goToPage(target: Int) {
        val s = currentState
        // With five total pages, a target of 7 becomes 5 and a target of 0 becomes 1.
        val clamped = target.coerceIn(1, s.totalPages)
        // An empty list still refetches even when the page matches.
        if (clamped == s.page && s.teachers.isNotEmpty()) return
        loadJob?.cancel()
        setState { copy(isLoading = true, isAppending = false, errorMessage = null) }
        loadJob = viewModelScope.launch {
            when (val r = employeeRepository.list(
                s.search,
                null,
                s.status,
                clamped,
                s.pageSize,
                campusId()
            )) {
                is AppResult.Success -> setState {
                    copy(
                        isLoading = false,
                        teachers = r.data.items, page = clamped, total = r.data.total,
                    )
                }
                is AppResult.Failure -> setState { copy(isLoading = false, errorMessage = r.error.message) }
            }
        }
    }

    private companion object {
        /**
         * How long, in milliseconds, a search waits after the last keystroke before it reloads.
         */
        const val SEARCH_DEBOUNCE_MS = 350L
    }
}
