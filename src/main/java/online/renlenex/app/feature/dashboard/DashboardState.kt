package online.renlenex.app.feature.dashboard

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.DashboardData
import online.renlenex.app.feature.timetable.TodayPeriods

/**
 * A fresh state starts loading with no data yet, and a null today counts as zero periods, which
 * keeps the periods section hidden.
 */
data class DashboardState(
    val isLoading: Boolean = true,
    val data: DashboardData? = null,
    val errorMessage: String? = null,
    val absentStaff: AbsentStaffSheet? = null,
    val absentStudents: AbsentStudentsSheet? = null,
    val today: TodayPeriods? = null,
    /** Which cards are still loading — see [DashboardSkeleton]. */
    val skeleton: DashboardSkeleton? = null,
) : UiState {
    /** True when this week has any periods. */
    val showsTodaysPeriods: Boolean get() = (today?.periodsThisWeek ?: 0) > 0
}
