/*
 * Serializable campus payroll summary; staffWithoutSalary falls back to an empty list when the
 * payload omits it.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class PayrollOverviewDto(
    val campusId: Long,
    val activeStaff: Int,
    val staffWithSalary: Int,
    val staffWithoutSalary: List<StaffRefDto> = emptyList(),
)
