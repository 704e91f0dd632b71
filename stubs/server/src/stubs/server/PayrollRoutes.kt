// Stand-in for the school's REST server (not part of the product): payroll (pay components, staff
// salaries and bank details, monthly runs worked out from salary and staff attendance, payments,
// HTML payslips and register, bank-transfer CSV) and the staff member's own payslips.
package stubs.server

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.header
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.YearMonth
import kotlinx.serialization.Serializable

data class PayComponent(
    override val id: Long,
    override val orgId: Long,
    val campusId: Long,
    val name: String,
    val kind: String,
    val isBasic: Boolean,
    val active: Boolean,
    val displayOrder: Int,
) : Row

@Serializable data class BankJson(val accountName: String? = null, val accountNumber: String? = null, val ifsc: String? = null, val bankName: String? = null, val upiId: String? = null)

/** An employee's salary: component id to monthly amount; [bank] for transfers. */
data class SalaryRow(override val id: Long, override val orgId: Long, val employeeId: Long, val amounts: Map<Long, BigDecimal>, val bank: BankJson) : Row

@Serializable data class RunItem(val id: Long, val componentId: Long? = null, val name: String, val kind: String, val amount: String, val source: String)
@Serializable data class PaymentJson(val paidOn: String, val mode: String, val reference: String? = null, val recordedAt: String)

/** One employee's line of a run; [lopOverride] replaces the attendance LOP when set. */
data class RunLine(
    val id: Long,
    val employeeId: Long,
    val eligibleDays: Int,
    val present: Int,
    val absent: Int,
    val half: Int,
    val leave: Int,
    val unmarked: Int,
    val attendanceLop: BigDecimal,
    val lopOverride: BigDecimal?,
    val excludedByHand: Boolean,
    val structure: List<RunItem>,
    val basic: BigDecimal,
    val manual: List<RunItem>,
    val payment: PaymentJson?,
)

data class SalaryRunRow(
    override val id: Long,
    override val orgId: Long,
    val campusId: Long,
    val month: String,
    val status: String,
    val finalizedAt: String?,
    val lines: List<RunLine>,
) : Row

private val Store.payComponents: Table<PayComponent> get() = table("payComponents")
private val Store.salaries: Table<SalaryRow> get() = table("salaries")
private val Store.salaryRuns: Table<SalaryRunRow> get() = table("salaryRuns")

@Serializable data class ComponentJson(val id: Long, val name: String, val kind: String, val isBasic: Boolean, val active: Boolean, val displayOrder: Int)
@Serializable data class CreateComponentRequest(val name: String, val kind: String, val campusId: Long? = null)
@Serializable data class UpdateComponentRequest(val name: String? = null, val active: Boolean? = null, val displayOrder: Int? = null)
@Serializable data class SalaryLineJson(val componentId: Long, val name: String, val kind: String, val amount: String)
@Serializable data class SalaryLineInput(val componentId: Long, val amount: String)
@Serializable data class SetSalaryRequest(val lines: List<SalaryLineInput>)

@Serializable
data class EmployeeSalaryJson(
    val employeeId: Long, val campusId: Long, val lines: List<SalaryLineJson>, val gross: String, val deductions: String,
    val takeHome: String, val fromMonthlySalary: Boolean, val bank: BankJson,
)

@Serializable data class StaffRef(val employeeId: Long, val name: String, val designation: String)
@Serializable data class PayrollOverviewJson(val campusId: Long, val activeStaff: Int, val staffWithSalary: Int, val staffWithoutSalary: List<StaffRef>)
@Serializable data class CreateRunRequest(val month: String, val campusId: Long? = null)

@Serializable
data class RunSummaryJson(
    val id: Long, val campusId: Long, val month: String, val status: String, val daysInMonth: Int, val staffCount: Int,
    val staffWithUnmarkedDays: Int, val totalGross: String, val totalDeductions: String, val totalNet: String,
    val paidCount: Int, val unpaidCount: Int, val unpaidAmount: String, val finalizedAt: String? = null,
)

@Serializable
data class RunLineJson(
    val id: Long, val employeeId: Long, val employeeNo: String, val name: String, val designation: String, val eligibleDays: Int,
    val presentDays: Int, val absentDays: Int, val halfDays: Int, val leaveDays: Int, val unmarkedDays: Int, val lopDays: String,
    val attendanceLopDays: String, val lopOverridden: Boolean, val paidDays: String, val excluded: Boolean,
    val excludeReason: String? = null, val gross: String, val deductions: String, val net: String, val items: List<RunItem>,
    val payment: PaymentJson? = null,
)

@Serializable data class SalaryRunJson(val summary: RunSummaryJson, val lines: List<RunLineJson>)
@Serializable data class ManualItemInput(val name: String, val kind: String, val amount: String)
@Serializable data class UpdateLineRequest(val lopDays: String? = null, val resetLop: Boolean = false, val excluded: Boolean? = null, val manualItems: List<ManualItemInput>? = null)
@Serializable data class PaymentRequest(val paidOn: String, val mode: String, val reference: String? = null)
@Serializable data class BulkPaymentRequest(val lineIds: List<Long>? = null, val paidOn: String, val mode: String, val reference: String? = null)

@Serializable
data class MyPayslipJson(
    val lineId: Long, val runId: Long, val month: String, val gross: String, val deductions: String, val net: String,
    val paidDays: String, val eligibleDays: Int, val payment: PaymentJson? = null,
)

private val paymentModes = setOf("BANK", "CASH", "UPI", "CHEQUE")

private fun BigDecimal.days(): String = setScale(1, RoundingMode.HALF_UP).toPlainString()

/** The campus's components, with a Basic component made on first use (loss of pay is worked out from it). */
private fun Store.componentsOf(orgId: Long, campusId: Long): List<PayComponent> = tx {
    payComponents.of(orgId).filter { it.campusId == campusId }.ifEmpty {
        listOf(payComponents.insert { PayComponent(it, orgId, campusId, "Basic", "EARNING", isBasic = true, active = true, displayOrder = 1) })
    }.sortedBy { it.displayOrder }
}

private fun PayComponent.json() = ComponentJson(id, name, kind, isBasic, active, displayOrder)

/** The salary lines of [e]: the stored salary, else the staff record's monthly salary as Basic. */
private fun Store.salaryLines(e: Employee): Pair<List<SalaryLineJson>, Boolean> {
    val comps = componentsOf(e.orgId, e.campusId)
    val row = salaries.of(e.orgId).firstOrNull { it.employeeId == e.id }
    if (row != null && row.amounts.isNotEmpty()) {
        return comps.mapNotNull { c -> row.amounts[c.id]?.let { SalaryLineJson(c.id, c.name, c.kind, money(it)) } } to false
    }
    val monthly = e.monthlySalary.toMoney()
    if (monthly.signum() <= 0) return emptyList<SalaryLineJson>() to false
    val basic = comps.first { it.isBasic }
    return listOf(SalaryLineJson(basic.id, basic.name, basic.kind, money(monthly))) to true
}

private fun Store.salaryJson(e: Employee): EmployeeSalaryJson {
    val (lines, fromMonthly) = salaryLines(e)
    val gross = lines.filter { it.kind == "EARNING" }.sumOf { it.amount.toMoney() }
    val deductions = lines.filter { it.kind == "DEDUCTION" }.sumOf { it.amount.toMoney() }
    val bank = salaries.of(e.orgId).firstOrNull { it.employeeId == e.id }?.bank ?: BankJson()
    return EmployeeSalaryJson(e.id, e.campusId, lines, money(gross), money(deductions), money(gross - deductions), fromMonthly, bank)
}

private fun Store.saveSalary(e: Employee, change: (SalaryRow) -> SalaryRow) = tx {
    val row = salaries.of(e.orgId).firstOrNull { it.employeeId == e.id } ?: salaries.insert { SalaryRow(it, e.orgId, e.id, emptyMap(), BankJson()) }
    salaries.put(change(row))
}

/** A fresh line for [e] in [month]: salary items and the month's attendance. */
private fun Store.lineFor(e: Employee, month: YearMonth, id: Long, keep: RunLine?): RunLine {
    val days = month.lengthOfMonth()
    val marks = staffMarks.of(e.orgId).filter { it.employeeId == e.id && it.date.startsWith(month.toString()) }
    fun n(status: String) = marks.count { it.status == status }
    val comps = componentsOf(e.orgId, e.campusId)
    val lines = salaryLines(e).first
    val structure = lines.map { RunItem(nextId(), it.componentId, it.name, it.kind, it.amount, "STRUCTURE") }
    val basic = lines.firstOrNull { l -> comps.any { it.id == l.componentId && it.isBasic } }?.amount.toMoney()
    return RunLine(
        id, e.id, days, n("PRESENT") + n("LATE"), n("ABSENT"), n("HALF_DAY"), n("ON_LEAVE"), days - marks.size,
        BigDecimal(n("ABSENT")) + BigDecimal(n("HALF_DAY")).divide(BigDecimal(2)), keep?.lopOverride, keep?.excludedByHand ?: false,
        structure, basic, keep?.manual.orEmpty(), keep?.payment,
    )
}

private class LineMoney(val lop: BigDecimal, val items: List<RunItem>, val gross: BigDecimal, val deductions: BigDecimal) {
    val net: BigDecimal get() = gross - deductions
}

/** Loss of pay (basic / days in month per LOP day), items and totals of a line. */
private fun RunLine.amounts(lopItemId: Long): LineMoney {
    val lop = (lopOverride ?: attendanceLop).min(BigDecimal(eligibleDays)).max(BigDecimal.ZERO)
    val lopAmount = basic.multiply(lop).divide(BigDecimal(eligibleDays), 2, RoundingMode.HALF_UP)
    val lopItem = if (lopAmount.signum() > 0) listOf(RunItem(lopItemId, null, "Loss of pay (${lop.days()} days)", "DEDUCTION", money(lopAmount), "LOP")) else emptyList()
    val items = structure + lopItem + manual
    return LineMoney(
        lop, items, items.filter { it.kind == "EARNING" }.sumOf { it.amount.toMoney() },
        items.filter { it.kind == "DEDUCTION" }.sumOf { it.amount.toMoney() },
    )
}

private fun RunLine.excludeReason(): String? = when {
    structure.isEmpty() -> "NO_SALARY"
    excludedByHand -> "EXCLUDED"
    else -> null
}

private fun Store.lineJson(l: RunLine): RunLineJson {
    val e = employees[l.employeeId]!!
    val m = l.amounts(-l.id)
    val reason = l.excludeReason()
    return RunLineJson(
        l.id, e.id, e.employeeNo, e.person.fullName, e.designation, l.eligibleDays, l.present, l.absent, l.half, l.leave, l.unmarked,
        m.lop.days(), l.attendanceLop.days(), l.lopOverride != null, (BigDecimal(l.eligibleDays) - m.lop).days(), reason != null, reason,
        money(m.gross), money(m.deductions), money(m.net), m.items, l.payment,
    )
}

private fun Store.runJson(r: SalaryRunRow): SalaryRunJson {
    val lines = r.lines.map { lineJson(it) }
    val payable = lines.filter { !it.excluded }
    val unpaid = payable.filter { it.payment == null }
    val summary = RunSummaryJson(
        r.id, r.campusId, r.month, r.status, YearMonth.parse(r.month).lengthOfMonth(), payable.size, payable.count { it.unmarkedDays > 0 },
        money(payable.sumOf { it.gross.toMoney() }), money(payable.sumOf { it.deductions.toMoney() }), money(payable.sumOf { it.net.toMoney() }),
        payable.count { it.payment != null }, unpaid.size, money(unpaid.sumOf { it.net.toMoney() }), r.finalizedAt,
    )
    return SalaryRunJson(summary, lines)
}

/** The run's lines worked out again from current salaries and attendance, keeping overrides and payments. */
private fun Store.build(orgId: Long, campusId: Long, month: YearMonth, old: List<RunLine>): List<RunLine> =
    employees.of(orgId).filter { it.campusId == campusId && it.status == "ACTIVE" }.sortedBy { it.person.fullName.lowercase() }.map { e ->
        val keep = old.firstOrNull { it.employeeId == e.id }
        lineFor(e, month, keep?.id ?: nextId(), keep)
    }

private fun Session.needs(permission: String) { if (!can(permission)) forbidden() }

private fun Store.draft(s: Session, id: Long): SalaryRunRow =
    salaryRuns.require(s.orgId, id).also { if (it.status != "DRAFT") conflict("This month is finalized. Reopen it to change it.") }

private fun Store.finalized(s: Session, id: Long): SalaryRunRow =
    salaryRuns.require(s.orgId, id).also { if (it.status != "FINALIZED") conflict("Finalize the month before paying salaries") }

private fun Store.changeLines(run: SalaryRunRow, change: (RunLine) -> RunLine): SalaryRunRow = salaryRuns.put(run.copy(lines = run.lines.map(change)))

private fun payment(paidOn: String, mode: String, reference: String?): PaymentJson {
    if (mode !in paymentModes) invalid("mode", "Choose how it was paid")
    return PaymentJson(isoDate(paidOn, "paidOn"), mode, reference?.trim()?.ifBlank { null }, nowStamp())
}

private fun Store.payslipsHtml(r: SalaryRunRow, lines: List<RunLine>): String {
    val org = organizations[r.orgId]!!
    return lines.joinToString("") { l ->
        val j = lineJson(l)
        htmlPage(
            "Payslip ${r.month} — ${org.name}",
            listOf("Name" to j.name, "Employee no." to j.employeeNo, "Designation" to j.designation, "Paid days" to "${j.paidDays} of ${j.eligibleDays}") +
                j.items.map { "${it.name} (${it.kind.lowercase()})" to it.amount } +
                listOf("Gross" to j.gross, "Deductions" to j.deductions, "Net pay" to j.net, "Paid on" to j.payment?.paidOn),
        )
    }
}

private fun csv(v: String?) = "\"${v.orEmpty().replace("\"", "\"\"")}\""

fun Route.payrollRoutes(store: Store) {
    get("payroll/overview") {
        val s = call.session
        val campusId = store.campusFor(s, call.qLong("campusId"))
        val active = store.employees.of(s.orgId).filter { it.campusId == campusId && it.status == "ACTIVE" }
        val without = active.filter { store.salaryLines(it).first.isEmpty() }
        call.respond(PayrollOverviewJson(campusId, active.size, active.size - without.size, without.map { StaffRef(it.id, it.person.fullName, it.designation) }))
    }
    get("payroll/components") {
        val s = call.session
        call.respond(store.componentsOf(s.orgId, store.campusFor(s, call.qLong("campusId"))).map { it.json() })
    }
    post("payroll/components") {
        val r = call.receive<CreateComponentRequest>()
        val s = call.session
        s.needs("MANAGE_PAYROLL")
        if (r.name.isBlank()) invalid("name", "Give it a name")
        if (r.kind !in setOf("EARNING", "DEDUCTION")) invalid("kind", "Choose earning or deduction")
        val campusId = store.campusFor(s, r.campusId)
        val c = store.tx {
            val existing = store.componentsOf(s.orgId, campusId)
            if (existing.any { it.name.equals(r.name.trim(), true) }) conflict("There is already a component named ${r.name.trim()}")
            store.payComponents.insert { PayComponent(it, s.orgId, campusId, r.name.trim(), r.kind, false, true, existing.size + 1) }
        }
        call.respond(c.json())
    }
    put("payroll/components/{id}") {
        val r = call.receive<UpdateComponentRequest>()
        val s = call.session
        s.needs("MANAGE_PAYROLL")
        val c = store.payComponents.update(s.orgId, call.idParam()) {
            if (r.active == false && it.isBasic) conflict("Basic can't be turned off")
            it.copy(name = r.name?.trim()?.ifBlank { null } ?: it.name, active = r.active ?: it.active, displayOrder = r.displayOrder ?: it.displayOrder)
        }
        call.respond(c.json())
    }
    delete("payroll/components/{id}") {
        val s = call.session
        s.needs("MANAGE_PAYROLL")
        store.tx {
            val c = store.payComponents.require(s.orgId, call.idParam())
            if (c.isBasic) conflict("Basic can't be deleted")
            if (store.salaries.of(s.orgId).any { c.id in it.amounts }) conflict("Staff salaries still use ${c.name}. Turn it off instead.")
            store.payComponents.remove(c.id)
        }
        call.respond(HttpStatusCode.NoContent)
    }
    get("employees/{id}/salary") {
        val s = call.session
        call.respond(store.salaryJson(store.employees.require(s.orgId, call.idParam())))
    }
    put("employees/{id}/salary") {
        val r = call.receive<SetSalaryRequest>()
        val s = call.session
        s.needs("MANAGE_PAYROLL")
        val e = store.employees.require(s.orgId, call.idParam())
        val comps = store.componentsOf(s.orgId, e.campusId).associateBy { it.id }
        val amounts = r.lines.associate { l ->
            comps[l.componentId] ?: invalid("lines", "Unknown pay component")
            val amount = l.amount.trim().toBigDecimalOrNull()?.takeIf { it.signum() >= 0 } ?: invalid("lines", "Amounts must be numbers")
            l.componentId to amount
        }.filterValues { it.signum() > 0 }
        if (amounts.isNotEmpty() && comps.values.none { it.isBasic && it.id in amounts }) invalid("lines", "Enter Basic. Loss of pay is worked out from it.")
        store.saveSalary(e) { it.copy(amounts = amounts) }
        call.respond(store.salaryJson(e))
    }
    put("employees/{id}/bank") {
        val r = call.receive<BankJson>()
        val s = call.session
        s.needs("MANAGE_PAYROLL")
        val e = store.employees.require(s.orgId, call.idParam())
        store.saveSalary(e) { it.copy(bank = r) }
        call.respond(store.salaryJson(e))
    }
    get("payroll/runs") {
        val s = call.session
        val campusId = store.campusFor(s, call.qLong("campusId"))
        call.respond(store.salaryRuns.of(s.orgId).filter { it.campusId == campusId }.sortedByDescending { it.month }.map { store.runJson(it).summary })
    }
    post("payroll/runs") {
        val r = call.receive<CreateRunRequest>()
        val s = call.session
        s.needs("MANAGE_PAYROLL")
        val month = runCatching { YearMonth.parse(r.month.trim()) }.getOrNull() ?: invalid("month", "Use a month like 2026-05")
        if (month > YearMonth.now()) invalid("month", "A month that hasn't started can't be prepared")
        val campusId = store.campusFor(s, r.campusId)
        val run = store.tx {
            if (store.salaryRuns.of(s.orgId).any { it.campusId == campusId && it.month == month.toString() }) conflict("$month is already prepared")
            store.salaryRuns.insert { SalaryRunRow(it, s.orgId, campusId, month.toString(), "DRAFT", null, store.build(s.orgId, campusId, month, emptyList())) }
        }
        call.respond(store.runJson(run))
    }
    get("payroll/runs/{id}") {
        call.respond(store.runJson(store.salaryRuns.require(call.session.orgId, call.idParam())))
    }
    delete("payroll/runs/{id}") {
        val s = call.session
        s.needs("MANAGE_PAYROLL")
        store.tx { store.salaryRuns.remove(store.draft(s, call.idParam()).id) }
        call.respond(HttpStatusCode.NoContent)
    }
    post("payroll/runs/{id}/refresh") {
        val s = call.session
        s.needs("MANAGE_PAYROLL")
        val run = store.tx {
            val r = store.draft(s, call.idParam())
            store.salaryRuns.put(r.copy(lines = store.build(s.orgId, r.campusId, YearMonth.parse(r.month), r.lines)))
        }
        call.respond(store.runJson(run))
    }
    post("payroll/runs/{id}/finalize") {
        val s = call.session
        s.needs("MANAGE_PAYROLL")
        val run = store.tx {
            val r = store.draft(s, call.idParam())
            if (r.lines.none { it.excludeReason() == null }) conflict("Nobody on this month has a salary to pay")
            store.salaryRuns.put(r.copy(status = "FINALIZED", finalizedAt = nowStamp()))
        }
        call.respond(store.runJson(run))
    }
    post("payroll/runs/{id}/reopen") {
        val s = call.session
        s.needs("MANAGE_PAYROLL")
        val run = store.tx {
            val r = store.salaryRuns.require(s.orgId, call.idParam())
            if (r.lines.any { it.payment != null }) conflict("Salaries are already paid for this month. Undo the payments to reopen it.")
            store.salaryRuns.put(r.copy(status = "DRAFT", finalizedAt = null))
        }
        call.respond(store.runJson(run))
    }
    put("payroll/runs/{runId}/lines/{lineId}") {
        val r = call.receive<UpdateLineRequest>()
        val s = call.session
        s.needs("MANAGE_PAYROLL")
        val lineId = call.idParam("lineId")
        val run = store.tx {
            val run = store.draft(s, call.idParam("runId"))
            if (run.lines.none { it.id == lineId }) notFound()
            store.changeLines(run) { l ->
                if (l.id != lineId) return@changeLines l
                val lop = r.lopDays?.let { v ->
                    v.trim().toBigDecimalOrNull()?.takeIf { it.signum() >= 0 && it <= BigDecimal(l.eligibleDays) } ?: invalid("lopDays", "Loss-of-pay days are 0 to ${l.eligibleDays}")
                }
                val manual = r.manualItems?.map { m ->
                    if (m.name.isBlank()) invalid("manualItems", "Name the line")
                    val amount = m.amount.trim().toBigDecimalOrNull()?.takeIf { it.signum() > 0 } ?: invalid("manualItems", "Enter an amount above zero")
                    RunItem(store.nextId(), null, m.name.trim(), if (m.kind == "DEDUCTION") "DEDUCTION" else "EARNING", money(amount), "MANUAL")
                }
                l.copy(
                    lopOverride = if (r.resetLop) null else lop ?: l.lopOverride,
                    excludedByHand = r.excluded ?: l.excludedByHand,
                    manual = manual ?: l.manual,
                )
            }
        }
        call.respond(store.runJson(run))
    }
    post("payroll/runs/{runId}/lines/{lineId}/payment") {
        val r = call.receive<PaymentRequest>()
        val s = call.session
        s.needs("PAY_SALARIES")
        val lineId = call.idParam("lineId")
        val paid = payment(r.paidOn, r.mode, r.reference)
        val run = store.tx {
            val run = store.finalized(s, call.idParam("runId"))
            val line = run.lines.firstOrNull { it.id == lineId } ?: notFound()
            if (line.excludeReason() != null) conflict("This person isn't paid this month")
            if (line.payment != null) conflict("Already paid")
            store.changeLines(run) { if (it.id == lineId) it.copy(payment = paid) else it }
        }
        call.respond(store.runJson(run))
    }
    delete("payroll/runs/{runId}/lines/{lineId}/payment") {
        val s = call.session
        s.needs("PAY_SALARIES")
        val lineId = call.idParam("lineId")
        val run = store.tx {
            val run = store.salaryRuns.require(s.orgId, call.idParam("runId"))
            if (run.lines.none { it.id == lineId }) notFound()
            store.changeLines(run) { if (it.id == lineId) it.copy(payment = null) else it }
        }
        call.respond(store.runJson(run))
    }
    post("payroll/runs/{runId}/payments") {
        val r = call.receive<BulkPaymentRequest>()
        val s = call.session
        s.needs("PAY_SALARIES")
        val paid = payment(r.paidOn, r.mode, r.reference)
        val run = store.tx {
            val run = store.finalized(s, call.idParam("runId"))
            val open = run.lines.filter { it.excludeReason() == null && it.payment == null }.map { it.id }.toSet()
            val ids = r.lineIds?.toSet() ?: open
            if (ids.isEmpty()) conflict("Everyone is paid already")
            if (!open.containsAll(ids)) conflict("Some of these people are paid already or not paid this month")
            store.changeLines(run) { if (it.id in ids) it.copy(payment = paid) else it }
        }
        call.respond(store.runJson(run))
    }
    get("payroll/runs/{runId}/payslips") {
        val s = call.session
        val run = store.salaryRuns.require(s.orgId, call.idParam("runId"))
        val ids = call.qStr("lineIds")?.split(',')?.mapNotNull { it.trim().toLongOrNull() }?.toSet()
        val lines = run.lines.filter { (ids == null || it.id in ids) && it.excludeReason() == null }
        call.respondText(store.payslipsHtml(run, lines), ContentType.Text.Html)
    }
    get("payroll/runs/{runId}/register") {
        val s = call.session
        val run = store.runJson(store.salaryRuns.require(s.orgId, call.idParam("runId")))
        val html = htmlPage(
            "Salary register ${run.summary.month}",
            run.lines.map { "${it.employeeNo} ${it.name}" to if (it.excluded) "not paid (${it.excludeReason})" else "gross ${it.gross}, deductions ${it.deductions}, net ${it.net}" } +
                listOf("Total net" to run.summary.totalNet),
        )
        call.respondText(html, ContentType.Text.Html)
    }
    get("payroll/runs/{runId}/bank-transfer.csv") {
        val s = call.session
        val run = store.salaryRuns.require(s.orgId, call.idParam("runId"))
        val payable = run.lines.filter { it.excludeReason() == null }
        val rows = payable.mapNotNull { l ->
            val bank = store.salaries.of(s.orgId).firstOrNull { it.employeeId == l.employeeId }?.bank
            if (bank?.accountNumber.isNullOrBlank()) return@mapNotNull null
            val j = store.lineJson(l)
            listOf(j.employeeNo, bank!!.accountName ?: j.name, bank.accountNumber, bank.ifsc, bank.bankName, j.net).joinToString(",") { csv(it) }
        }
        call.response.header("X-Missing-Bank-Details", (payable.size - rows.size).toString())
        call.respondText((listOf("Employee no,Account name,Account number,IFSC,Bank,Amount") + rows).joinToString("\n", postfix = "\n"), ContentType.Text.CSV)
    }
    get("me/payslips") {
        val s = call.session
        val e = store.myEmployee(s)
        val slips = store.salaryRuns.of(s.orgId).filter { it.status == "FINALIZED" }.sortedByDescending { it.month }.mapNotNull { r ->
            val l = r.lines.firstOrNull { it.employeeId == e.id && it.excludeReason() == null } ?: return@mapNotNull null
            val j = store.lineJson(l)
            MyPayslipJson(l.id, r.id, r.month, j.gross, j.deductions, j.net, j.paidDays, j.eligibleDays, j.payment)
        }
        call.respond(slips)
    }
    get("me/payslips/{lineId}/print") {
        val s = call.session
        val e = store.myEmployee(s)
        val lineId = call.idParam("lineId")
        val run = store.salaryRuns.of(s.orgId).firstOrNull { r -> r.status == "FINALIZED" && r.lines.any { it.id == lineId && it.employeeId == e.id } } ?: notFound()
        call.respondText(store.payslipsHtml(run, run.lines.filter { it.id == lineId }), ContentType.Text.Html)
    }
}
