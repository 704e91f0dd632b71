package online.renlenex.app.domain.model

/**
 * One row of the salary-run history: a run's totals plus its paid progress.
 *
 * "Fully paid" is derived: finalized with no outstanding (UNPAID) sheet and at least one staff.
 */
data class SalaryRunSummary(
    val id: Long,
    val campusId: Long,
    val month: String,
    val status: SalaryRunStatus,
    val daysInMonth: Int,
    val staffCount: Int,
    /** Number of staff that still have unmarked days in the month. */
    val staffWithUnmarkedDays: Int,
    val totalGross: String,
    val totalDeductions: String,
    val totalNet: String,
    val paidCount: Int,
    val unpaidCount: Int,
    val unpaidAmount: String,
    val finalizedAt: String?
) {
    /**
     * Any status other than DRAFT reads as not draft, and fullyPaid also needs FINALIZED, so a run
     * can be neither draft nor fully paid. Zero staff is never fully paid.
     */
    val isDraft: Boolean get() = status == SalaryRunStatus.DRAFT

    /** Fully paid: finalized, nothing left UNPAID, and at least one sheet to have paid. */
    val fullyPaid: Boolean
        get() = status == SalaryRunStatus.FINALIZED && unpaidCount == 0 && staffCount > 0

    /** Display label of [month]. */
    val label: String get() = monthLabel(month)
}
