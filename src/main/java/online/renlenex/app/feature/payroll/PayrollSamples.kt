/*
 * Supplies fixed payroll data for a home screen, one salary run in draft and finalized forms, and
 * a salary structure editor. The private helpers item, line and summary build SalaryRunItem,
 * SalaryRunLine and SalaryRunSummary from a few arguments and derive the remaining counts. Amounts
 * stay as two-decimal strings, and the only parsing is of lop. Properties of an object initialize
 * in declaration order, and later values read earlier ones: homeState reads runs, draftRun reads
 * meena, and finalizedRun reads draftRun. Moving any of them above what it reads would make it see
 * an uninitialized value. The structure for employee 14 totals 32000.00 gross minus 1800.00 PF,
 * giving 30200.00 take-home, which is the run line without its loss-of-pay deduction.
 */
package online.renlenex.app.feature.payroll

import kotlinx.datetime.LocalDate

import online.renlenex.app.domain.model.BankDetails
import online.renlenex.app.domain.model.EmployeeSalary
import online.renlenex.app.domain.model.PayrollOverview
import online.renlenex.app.domain.model.SalaryComponent
import online.renlenex.app.domain.model.SalaryItemSource
import online.renlenex.app.domain.model.SalaryKind
import online.renlenex.app.domain.model.SalaryLine
import online.renlenex.app.domain.model.SalaryPayment
import online.renlenex.app.domain.model.SalaryPaymentMode
import online.renlenex.app.domain.model.SalaryRun
import online.renlenex.app.domain.model.SalaryRunItem
import online.renlenex.app.domain.model.SalaryRunLine
import online.renlenex.app.domain.model.SalaryRunStatus
import online.renlenex.app.domain.model.SalaryRunSummary
import online.renlenex.app.domain.model.StaffRef

/** Static sample payroll data. */
internal object PayrollSamples {

    /**
     * source defaults to STRUCTURE and componentId to null, so only the LOP and MANUAL items pass
     * a source, and those leave componentId null. The argument order differs from the constructor,
     * which takes componentId second.
     */
    private fun item(
        id: Long,
        name: String,
        kind: SalaryKind,
        amount: String,
        source: SalaryItemSource = SalaryItemSource.STRUCTURE,
        componentId: Long? = null,
    ) = SalaryRunItem(id, componentId, name, kind, amount, source)

    /**
     * Employee id doubles as the line id, and the code pads it to five digits, so 14 becomes
     * EMP-1-00014. Present days are whatever eligible days remain after the other counts: 30 - 2 -
     * 1 - 1 - 1 = 25 for employee 14. A lop that does not parse counts as zero when deriving
     * paidDays. A non-null excludeReason alone marks the line excluded.
     */
    private fun line(
        id: Long,
        name: String,
        designation: String,
        net: String,
        gross: String,
        deductions: String,
        items: List<SalaryRunItem>,
        eligible: Int = 30,
        lop: String = "0.0",
        absent: Int = 0,
        half: Int = 0,
        leave: Int = 0,
        unmarked: Int = 0,
        excludeReason: String? = null,
        payment: SalaryPayment? = null,
    ) = SalaryRunLine(
        id = id,
        employeeId = id,
        employeeNo = "EMP-1-" + id.toString().padStart(5, '0'),
        name = name,
        designation = designation,
        eligibleDays = eligible,
        presentDays = eligible - absent - half - leave - unmarked,
        absentDays = absent,
        halfDays = half,
        leaveDays = leave,
        unmarkedDays = unmarked,
        lopDays = lop,
        attendanceLopDays = lop,
        lopOverridden = false,
        paidDays = (eligible - (lop.toDoubleOrNull() ?: 0.0)).toString(),
        excluded = excludeReason != null,
        excludeReason = excludeReason,
        gross = gross,
        deductions = deductions,
        net = net,
        items = items,
        payment = payment,
    )

    /**
     * Ids skip 5, 7 and 8, and each displayOrder equals id minus one. Conveyance is the only
     * inactive component, and only Basic has isBasic set.
     */
    val components = listOf(
        SalaryComponent(1, "Basic", SalaryKind.EARNING, isBasic = true, active = true, displayOrder = 0),
        SalaryComponent(2, "HRA", SalaryKind.EARNING, isBasic = false, active = true, displayOrder = 1),
        SalaryComponent(3, "DA", SalaryKind.EARNING, isBasic = false, active = true, displayOrder = 2),
        SalaryComponent(4, "Conveyance", SalaryKind.EARNING, isBasic = false, active = false, displayOrder = 3),
        SalaryComponent(6, "PF", SalaryKind.DEDUCTION, isBasic = false, active = true, displayOrder = 5),
        SalaryComponent(9, "TDS", SalaryKind.DEDUCTION, isBasic = false, active = true, displayOrder = 8),
    )

    /**
     * Gross is set equal to net with zero deductions. Pending is staff minus paid, so 42 staff
     * with 40 paid leaves 2 pending. Only drafts report staff with unmarked days.
     */
    private fun summary(
        id: Long,
        month: String,
        status: SalaryRunStatus,
        net: String,
        staff: Int,
        paid: Int,
        unpaidAmount: String = "0.00",
    ) = SalaryRunSummary(
        id = id,
        campusId = 1,
        month = month,
        status = status,
        daysInMonth = 30,
        staffCount = staff,
        staffWithUnmarkedDays = if (status == SalaryRunStatus.DRAFT) 6 else 0,
        totalGross = net,
        totalDeductions = "0.00",
        totalNet = net,
        paidCount = paid,
        unpaidCount = staff - paid,
        unpaidAmount = unpaidAmount,
        finalizedAt = null,
    )

    /**
     * Runs are listed newest month first, with ids descending. Only the August run has unpaid
     * staff: 42 - 40 leaves 2 pending with 42300.00 unpaid. The others use the default "0.00".
     */
    val runs = listOf(
        summary(3, "2026-08", SalaryRunStatus.FINALIZED, "971400.00", 42, 40, "42300.00"),
        summary(2, "2026-07", SalaryRunStatus.FINALIZED, "968100.00", 42, 42),
        summary(1, "2026-06", SalaryRunStatus.FINALIZED, "952900.00", 41, 41),
    )

    /**
     * The StaffRef with id 9 matches the draft run line for employee 9, which is excluded with
     * NO_SALARY. today falls in October, after the September run month.
     */
    val homeState = PayrollHomeState(
        loading = false,
        overview = PayrollOverview(
            1,
            42,
            41,
            listOf(StaffRef(9, "Anil Verma", "Peon")),
        ),
        runs = runs,
        canManage = true,
        today = LocalDate(2026, 10, 5),
    )

    // — Run detail (draft) —
    val meena = line(
        id = 14, name = "Meena Gupta", designation = "TGT",
        net = "27533.00", gross = "32000.00", deductions = "4467.00",
        lop = "2.5", absent = 2, half = 1, leave = 1, unmarked = 1,
        items = listOf(
            item(1, "Basic", SalaryKind.EARNING, "20000.00", componentId = 1),
            item(2, "HRA", SalaryKind.EARNING, "8000.00", componentId = 2),
            item(3, "DA", SalaryKind.EARNING, "4000.00", componentId = 3),
            item(4, "PF", SalaryKind.DEDUCTION, "1800.00", componentId = 6),
            item(5, "Loss of pay (2.5 days)", SalaryKind.DEDUCTION, "2667.00", SalaryItemSource.LOP),
        ),
    )

    /**
     * The summary counts 3 staff against four lines because the line with excludeReason is left
     * out. Net is 27533 + 26200 + 8500 = 62233.00, and with 0 paid the whole net is unpaid.
     * Employee 14's items add up as 32000 gross minus 4467 deductions, and paidDays is 30 - 2.5 =
     * "27.5". The line with eligible 17 and unmarked 17 gets presentDays 0 but paidDays "17.0",
     * because lop stays "0.0".
     */
    val draftRun = SalaryRun(
        summary = summary(4, "2026-09", SalaryRunStatus.DRAFT, "62233.00", 3, 0, "62233.00"),
        lines = listOf(
            meena,
            line(
                id = 21, name = "Priya Sharma", designation = "PRT",
                net = "26200.00", gross = "30000.00", deductions = "3800.00",
                items = listOf(
                    item(6, "Basic", SalaryKind.EARNING, "19000.00", componentId = 1),
                    item(7, "HRA", SalaryKind.EARNING, "7600.00", componentId = 2),
                    item(8, "DA", SalaryKind.EARNING, "3400.00", componentId = 3),
                    item(9, "PF", SalaryKind.DEDUCTION, "1800.00", componentId = 6),
                    item(10, "Advance recovered", SalaryKind.DEDUCTION, "2000.00", SalaryItemSource.MANUAL),
                ),
            ),
            line(
                id = 33, name = "Harjit Singh", designation = "Driver",
                net = "8500.00", gross = "8500.00", deductions = "0.00",
                items = listOf(item(11, "Basic", SalaryKind.EARNING, "8500.00", componentId = 1)),
                eligible = 17, unmarked = 17,
            ),
            line(
                id = 9, name = "Anil Verma", designation = "Peon",
                net = "0.00", gross = "0.00", deductions = "0.00",
                items = emptyList(),
                excludeReason = "NO_SALARY",
            ),
        ),
    )

    /**
     * Uses the same id 4 and month as the draft, with 1 paid, so unpaidCount is 2. unpaidAmount
     * 34700.00 is 26200 + 8500, the net of the two included lines still unpaid.
     */
    val finalizedRun = SalaryRun(
        summary = summary(4, "2026-09", SalaryRunStatus.FINALIZED, "62233.00", 3, 1, "34700.00"),
        lines = draftRun.lines.map {
            // Only the line with id 14 receives a payment, and copy keeps every other field of
            // that line.
            if (it.id == 14L) {
                // The payment date is two days before homeState's today.
                it.copy(payment = SalaryPayment("2026-10-03", SalaryPaymentMode.BANK, "UTR 4471", "2026-10-03T10:00:00Z"))
            } else {
                // All other lines pass through unchanged, so the excluded line also stays without
                // a payment.
                it
            }
        },
    )

    // — Structure editor —
    val salary = EmployeeSalary(
        employeeId = 14,
        campusId = 1,
        lines = listOf(
            SalaryLine(1, "Basic", SalaryKind.EARNING, "20000.00"),
            SalaryLine(2, "HRA", SalaryKind.EARNING, "8000.00"),
            SalaryLine(3, "DA", SalaryKind.EARNING, "4000.00"),
            SalaryLine(6, "PF", SalaryKind.DEDUCTION, "1800.00"),
        ),
        gross = "32000.00",
        deductions = "1800.00",
        takeHome = "30200.00",
        fromMonthlySalary = false,
        bank = BankDetails(
            accountName = "Meena Gupta",
            accountNumber = "012345674821",
            ifsc = "PUNB0123400",
            bankName = "PNB",
            upiId = "meena@okaxis",
        ),
    )
}
