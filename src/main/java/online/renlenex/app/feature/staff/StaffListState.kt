package online.renlenex.app.feature.staff

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.DashboardSummary
import online.renlenex.app.domain.model.EmployeeSummary
import online.renlenex.app.feature.dashboard.AbsentStaffSheet

/**
 * Immutable UI state for the Employees feature.
 *
 * `teachers` holds the employees loaded so far. `total` is the count for the
 * current filters. `today` holds today's counts and the absent list.
 */
data class StaffListState(
    val isLoading: Boolean = true,
    /** True while more rows are being appended. */
    val isAppending: Boolean = false,
    val teachers: List<EmployeeSummary> = emptyList(),
    val page: Int = 1,
    val pageSize: Int = 25,
    /** Count for the current filters. */
    val total: Long = 0,
    val search: String = "",
    /** `"ACTIVE"`, `"INACTIVE"`, or `null` = all. Defaults to ACTIVE. */
    val status: String? = ACTIVE_STATUS,
    val errorMessage: String? = null,
    /** Today's counts + absent list, or null. */
    val today: DashboardSummary? = null,
    /** The header "absent staff today" sheet, or null. Reuses the dashboard's model. */
    val absentStaff: AbsentStaffSheet? = null,
) : UiState {
    /**
     * Int size compared with Long total: 50 loaded of 60 gives true, and 0 of 0 gives false.
     * Below, 60 rows at page size 25 give (60 + 24) / 25 = 3 pages, and zero rows still give 1
     * page.
     */
    val hasMore: Boolean get() = teachers.size < total
    /** number of pages at the current page size */
    val totalPages: Int get() = if (total == 0L) 1 else ((total + pageSize - 1) / pageSize).toInt()
}
