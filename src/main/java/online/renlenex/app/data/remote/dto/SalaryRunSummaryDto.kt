/*
 * Holds one salary run's monthly campus totals and paid and unpaid counts, decoded from serialized
 * data.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Only staffWithUnmarkedDays and finalizedAt have defaults, so input may omit them; every other
 * field must be present.
 */
@Serializable
data class SalaryRunSummaryDto(
    val id: Long,
    val campusId: Long,
    val month: String,
    val status: String,
    val daysInMonth: Int,
    val staffCount: Int,
    val staffWithUnmarkedDays: Int = 0,
    val totalGross: String,
    val totalDeductions: String,
    val totalNet: String,
    val paidCount: Int,
    val unpaidCount: Int,
    val unpaidAmount: String,
    val finalizedAt: String? = null,
)
