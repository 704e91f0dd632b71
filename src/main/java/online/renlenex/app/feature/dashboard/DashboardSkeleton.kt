package online.renlenex.app.feature.dashboard

/**
 * Which dashboard cards show a placeholder while their data is loading. Each flag is its own slot.
 */
data class DashboardSkeleton(
    /** The Teaching card is yet to arrive. */
    val teaching: Boolean,
    /** The Money card is yet to arrive. */
    val money: Boolean,
    /** The Attendance card is yet to arrive. */
    val attendance: Boolean,
)
