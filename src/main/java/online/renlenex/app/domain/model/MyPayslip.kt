package online.renlenex.app.domain.model

/**
 * One of the signed-in staff member's own salary lines, merged with its monthly payslip.
 */
data class MyPayslip(
    val lineId: Long,
    val month: String,
    val gross: String,
    val deductions: String,
    val net: String,
    val paidDays: String,
    val eligibleDays: Int,
    val payment: SalaryPayment?,
) {
    /**
     * Recomputed from month on every read, so it never goes stale; all formatting is left to
     * monthLabel.
     */
    val label: String get() = monthLabel(month)

    /** Unpaid = eligible − paid; an unparsable paid-days value counts as fully paid. */
    val unpaidDays: Double get() = eligibleDays - (paidDays.toDoubleOrNull() ?: eligibleDays.toDouble())
}
