/*
 * Holds one employee's salary breakdown for a campus, with gross, deductions and take-home amounts
 * kept as strings.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * When decoding, lines, fromMonthlySalary and bank may be absent and take their defaults; every
 * other field is required.
 */
@Serializable
data class EmployeeSalaryDto(
    val employeeId: Long,
    val campusId: Long,
    val lines: List<SalaryLineDto> = emptyList(),
    val gross: String,
    val deductions: String,
    val takeHome: String,
    val fromMonthlySalary: Boolean = false,
    val bank: BankDetailsDto = BankDetailsDto(),
)
