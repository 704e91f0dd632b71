/*
 * Serializable payslip line tied to a run and month; amounts and paid days arrive as strings, and
 * a missing payment decodes as null.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class MyPayslipDto(
    val lineId: Long,
    val runId: Long,
    val month: String,
    val gross: String,
    val deductions: String,
    val net: String,
    val paidDays: String,
    val eligibleDays: Int,
    val payment: SalaryPaymentDto? = null,
)
