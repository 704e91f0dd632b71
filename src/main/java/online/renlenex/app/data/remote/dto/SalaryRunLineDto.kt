package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/** One employee's computed line within a run.
 *  lopDays is the effective (possibly overridden) count; attendanceLopDays is the computed count
 *  before any override. Fractional day tallies and amounts travel as strings.
 *  payment holds the salary payment, if any. */
@Serializable
data class SalaryRunLineDto(
    val id: Long,
    val employeeId: Long,
    val employeeNo: String,
    val name: String,
    val designation: String,
    val eligibleDays: Int,
    val presentDays: Int = 0,
    val absentDays: Int = 0,
    val halfDays: Int = 0,
    val leaveDays: Int = 0,
    val unmarkedDays: Int = 0,
    val lopDays: String,
    val attendanceLopDays: String,   // computed (pre-override)
    val lopOverridden: Boolean = false,
    val paidDays: String,
    val excluded: Boolean = false,
    val excludeReason: String? = null,
    val gross: String,
    val deductions: String,
    val net: String,
    val items: List<SalaryRunItemDto> = emptyList(),
    val payment: SalaryPaymentDto? = null,
)
