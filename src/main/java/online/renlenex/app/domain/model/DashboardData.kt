/*
 * Bundles dashboard data in which only summary is required, and three derived flags decide which
 * sections show.
 */
package online.renlenex.app.domain.model

/**
 * Front-desk dashboard data.
 */
data class DashboardData(
    val summary: DashboardSummary,
    val monthCollected: String? = null,
    val recentPayments: List<PaymentActivity> = emptyList(),
    val weeklyTrend: List<DayCollection> = emptyList(),
    val insights: DashboardInsights? = null,
    val teacher: TeacherSummary? = null,
    val myCounter: CounterToday? = null,
    val nonPayers: NonPayerList? = null,
    val isTeachingOnly: Boolean = false,
    /** Defaults to false when not passed. */
    val canViewAttendance: Boolean = false,
) {
    /**
     * False for teaching-only users, even when canViewAttendance is true.
     */
    val showsCampusAttendance: Boolean get() = canViewAttendance && !isTeachingOnly
    /**
     * Collections show if either insights or myCounter is present.
     */
    val showsCollections: Boolean get() = insights != null || myCounter != null
    /**
     * A null nonPayers counts as zero, so this is true only for a positive total.
     */
    val showsNonPayers: Boolean get() = (nonPayers?.total ?: 0L) > 0
}
