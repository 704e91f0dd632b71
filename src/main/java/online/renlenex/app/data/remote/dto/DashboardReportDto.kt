/*
 * Holds a dashboard summary of billing, collections, aging and overdue figures as a
 * kotlinx-serializable class, with money amounts kept as strings rather than numbers.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be missing from decoded JSON: the two percentages then become null, the
 * unbilled and leaver amounts "0.00", the counts 0 and the defaulter list empty.
 */
@Serializable
data class DashboardReportDto(
    val billedThisMonth: String,
    val collectedThisMonth: String,
    val collectionRatePercent: Double? = null,
    val collectedToday: String,
    val paymentsToday: Long,
    val collectedLastMonthToDate: String,
    val monthOverMonthPercent: Double? = null,
    val aging: AgingBucketsDto,
    val overdueInvoiceCount: Long,
    val overdueAmount: String,
    val dueThisWeekCount: Long,
    val dueThisWeekAmount: String,
    val unbilledDuesAmount: String = "0.00",
    val unbilledDuesStudents: Long = 0,
    val leaversWithDuesCount: Long = 0,
    val leaversDuesAmount: String = "0.00",
    val topDefaulters: List<DefaulterItemDto> = emptyList(),
)
