package online.renlenex.app.domain.model

/** Payroll summary for a campus. */
data class PayrollOverview(
    val campusId: Long,
    /** Active staff in the campus. */
    val activeStaff: Int,
    /** Active staff with a salary set up. */
    val staffWithSalary: Int,
    /** Staff without a salary set up (may be empty). */
    val staffWithoutSalary: List<StaffRef>,
)
