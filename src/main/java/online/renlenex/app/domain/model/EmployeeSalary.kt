package online.renlenex.app.domain.model

/** Salary breakdown for an employee. */
data class EmployeeSalary(
    val employeeId: Long,
    val campusId: Long,
    /** Component lines. */
    val lines: List<SalaryLine>,
    val gross: String,
    val deductions: String,
    val takeHome: String,
    /** True when the figures come from the stored monthly salary. */
    val fromMonthlySalary: Boolean,
    val bank: BankDetails,
)
