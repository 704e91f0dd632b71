package online.renlenex.app.domain.model

/**
 * Rollups for the Dashboard's Insights row.
 *
 * Amounts are formatted currency strings; percentages are plain numbers, or null when absent.
 */
data class DashboardInsights(
    // --- this calendar month ---
    val billedThisMonth: String,
    val collectedThisMonth: String,
    val collectionRatePercent: Double?,
    val collectedToday: String,
    val paymentsToday: Long,
    /** Collected-this-month vs the previous calendar month, as % change. */
    val monthOverMonthPercent: Double?,
    // --- receivables pulse ---
    val aging0to30: String,
    val aging31to60: String,
    val aging60plus: String,
    val overdueCount: Long,
    val overdueAmount: String,
    val dueThisWeekCount: Long,
    val dueThisWeekAmount: String,
    // --- leakage summary: unbilled dues and leaver debt ---
    val unbilledDuesAmount: String = "0.00",
    val unbilledDuesStudents: Long = 0,
    val leaversWithDuesCount: Long = 0,
    val leaversDuesAmount: String = "0.00",
    // --- top defaulters ---
    val topDefaulters: List<DefaulterEntry>,
)
