package online.renlenex.app.domain.model

/**
 * One employee on a run. The day integers are the attendance buckets;
 * [lopDays] and [paidDays] are exact decimals. Check [excluded] /
 * [excludeReason] before reading the line as payable.
 */
data class SalaryRunLine(
    val id: Long,
    val employeeId: Long,
    val employeeNo: String,
    val name: String,
    val designation: String,
    val eligibleDays: Int,
    val presentDays: Int,
    val absentDays: Int,
    val halfDays: Int,
    val leaveDays: Int,
    val unmarkedDays: Int,
    /** Effective LOP — exact decimal; may be fractional. */
    val lopDays: String,
    val attendanceLopDays: String,
    val lopOverridden: Boolean,
    val paidDays: String,
    val excluded: Boolean,
    val excludeReason: String?,
    val gross: String,
    val deductions: String,
    val net: String,
    val items: List<SalaryRunItem>,
    val payment: SalaryPayment?,
) {
    /**
     * True only when the exclude reason is exactly "NO_SALARY"; a null or any other reason gives
     * false. It reads the reason alone and never checks [excluded], so callers wanting payable
     * lines still need that flag.
     */
    val noSalary: Boolean get() = excludeReason == "NO_SALARY"

    /** The items entered by hand on this line. */
    val manualItems: List<SalaryRunItem> get() = items.filter { it.source == SalaryItemSource.MANUAL }

    /** Net pay below zero on a line that is not excluded; an unparsable net counts as zero. */
    val isNegative: Boolean get() = !excluded && (net.toDoubleOrNull() ?: 0.0) < 0.0
}
