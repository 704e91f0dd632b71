// Stand-in for the school's REST server (not part of the product): fees. Fee structures (a class's
// heads for a year) and the fee plan over them; invoices published per period from the heads, the
// students' discounts and optional services and the late-fee rule; payments allocated oldest line
// first, receipts and family receipts; charge items; the collection, day-book and non-payers reports.
// A student's balance = live invoices - payments - concessions (positive = due).
package stubs.server

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.LocalDate
import kotlinx.serialization.Serializable

// ---- stored rows ----

data class FeeStructureRow(
    override val id: Long, override val orgId: Long, val campusId: Long, val classId: Long, val academicYear: String,
) : Row

data class FeeHeadRow(
    override val id: Long, override val orgId: Long, val structureId: Long, val classId: Long, val academicYear: String,
    val name: String, val amount: BigDecimal, val frequency: String, val rule: String = "EVERY_CYCLE",
) : Row

/** One line of an invoice: [amount] = [gross] - [discount]. */
data class FeeLine(val head: String, val feeHeadId: Long?, val gross: BigDecimal, val discount: BigDecimal = BigDecimal.ZERO, val discountLabel: String? = null) {
    val amount: BigDecimal get() = gross - discount
}

data class FeeInvoice(
    override val id: Long, override val orgId: Long, val campusId: Long, val invoiceNo: String, val studentId: Long,
    val classId: Long?, val academicYear: String?, val periodLabel: String, val issuedOn: String, val dueOn: String?,
    val lines: List<FeeLine>, val lateFee: BigDecimal = BigDecimal.ZERO, val voided: Boolean = false, val voidedOn: String? = null,
) : Row {
    val total: BigDecimal get() = lines.fold(BigDecimal.ZERO) { a, l -> a + l.amount }
}

data class FeePayment(
    override val id: Long, override val orgId: Long, val campusId: Long, val receiptNo: String, val studentId: Long,
    val amount: BigDecimal, val mode: String, val paidOn: String, val userId: Long, val previousBalance: BigDecimal,
    val charged: BigDecimal, val lines: List<ReceiptLineJson>, val groupId: Long? = null, val idemKey: String? = null,
) : Row

data class FeePaymentGroup(
    override val id: Long, override val orgId: Long, val guardianId: Long, val receiptNo: String, val paidOn: String,
    val mode: String, val paymentIds: List<Long>, val idemKey: String?,
) : Row

data class FeeConcession(override val id: Long, override val orgId: Long, val studentId: Long, val amount: BigDecimal, val reason: String?, val on: String) : Row

@Serializable
data class ChargeItemRow(
    override val id: Long, override val orgId: Long, val campusId: Long, val name: String, val defaultAmount: String? = null,
    val active: Boolean = true, val displayOrder: Int = 0,
) : Row

@Serializable data class ServiceTier(val id: Long, val label: String, val amount: String, val billingFrequency: String)

@Serializable
data class ServiceRow(
    override val id: Long, override val orgId: Long, val campusId: Long, val name: String,
    val tiers: List<ServiceTier> = emptyList(), val kind: String = "GENERAL",
) : Row

data class StudentServiceRow(override val id: Long, override val orgId: Long, val studentId: Long, val serviceId: Long, val tierId: Long) : Row

@Serializable
data class DiscountRow(
    override val id: Long, override val orgId: Long, val studentId: Long, val label: String, val type: String, val value: String,
    val headNames: List<String> = emptyList(),
) : Row

@Serializable
data class LateFeeRow(
    override val id: Long, override val orgId: Long, val campusId: Long, val enabled: Boolean = false, val graceDays: Int = 0,
    val type: String = "FLAT", val value: String = "0.00",
) : Row

// ---- requests / answers (the client's DTO shapes) ----

@Serializable data class FeeHeadInput(val name: String, val amount: String, val billingFrequency: String)
@Serializable data class CreateStructureRequest(val classId: Long, val academicYear: String, val campusId: Long? = null, val heads: List<FeeHeadInput> = emptyList())
@Serializable data class FeeHeadJson(val id: Long, val name: String, val amount: String, val billingFrequency: String, val isOneTime: Boolean, val billingRule: String)
@Serializable data class FeeStructureJson(val id: Long, val campusId: Long, val classId: Long, val academicYear: String, val heads: List<FeeHeadJson>)
@Serializable data class ApplyFeeRequest(val name: String, val amount: String, val academicYear: String, val billingFrequency: String, val campusId: Long? = null)
@Serializable data class ApplyFeeResponse(val name: String, val academicYear: String, val applied: Int, val skipped: Int, val totalClasses: Int)
@Serializable data class RemoveFeeRequest(val name: String, val academicYear: String, val campusId: Long? = null)
@Serializable data class RemoveFeeResponse(val name: String, val academicYear: String, val removed: Int, val totalClasses: Int)
@Serializable data class PlanClassJson(val classId: Long, val className: String, val section: String?, val heads: List<FeeHeadJson>)
@Serializable data class PlanJson(val academicYear: String, val campusId: Long, val classes: List<PlanClassJson>)
@Serializable data class PlanCellInput(val classId: Long, val name: String, val billingFrequency: String, val amount: String? = null, val billingRule: String? = null)
@Serializable data class SavePlanRequest(val academicYear: String, val campusId: Long? = null, val cells: List<PlanCellInput> = emptyList())
@Serializable data class SavePlanResponse(val academicYear: String, val created: Int, val updated: Int, val removed: Int)
@Serializable data class GenerateRequest(
    val classId: Long? = null, val academicYear: String, val periodLabel: String, val billingFrequency: String,
    val periodStart: String? = null, val periodEnd: String? = null, val campusId: Long? = null,
)
@Serializable data class GenerateResponse(val periodLabel: String, val generated: Int, val skipped: Int, val eligibleStudents: Int)
@Serializable data class PublishHeadJson(val feeHeadId: Long, val name: String, val billingFrequency: String, val billingRule: String, val students: Int, val amount: String, val discount: String)
@Serializable data class PublishServiceJson(val name: String, val students: Int, val amount: String)
@Serializable data class PublishClassJson(
    val classId: Long, val className: String, val section: String?, val eligibleStudents: Int, val invoices: Int, val skipped: Int,
    val amount: String, val noHeads: Boolean, val heads: List<PublishHeadJson>, val services: List<PublishServiceJson>,
)
@Serializable data class LateFeeSummaryJson(val invoicesCharged: Int, val totalAmount: String)
@Serializable data class WithdrawnJson(val bills: Int, val on: String?)
@Serializable data class PublishJson(
    val periodLabel: String, val academicYear: String, val billingFrequency: String, val dryRun: Boolean, val classes: List<PublishClassJson>,
    val totalInvoices: Int, val totalSkipped: Int, val totalAmount: String, val lateFee: LateFeeSummaryJson, val withdrawn: WithdrawnJson?,
    val transportSkipped: Boolean = false,
)
@Serializable data class LateFeeRuleRequest(val enabled: Boolean, val graceDays: Int, val type: String, val value: String, val campusId: Long? = null)
@Serializable data class CancelInvoiceRequest(val reason: String? = null)
@Serializable data class CancelInvoiceJson(val invoiceId: Long, val periodLabel: String, val reversed: String, val balance: String)
@Serializable data class CancelRunRequest(val periodLabel: String, val academicYear: String? = null, val campusId: Long? = null, val reason: String? = null)
@Serializable data class CancelRunClassJson(val classId: Long?, val className: String, val section: String?, val invoices: Int, val amount: String)
@Serializable data class CancelRunJson(
    val periodLabel: String, val academicYear: String?, val dryRun: Boolean, val invoices: Int, val students: Int, val reversed: String,
    val paidInvoices: Int, val paymentsFreed: String, val classes: List<CancelRunClassJson>,
)
@Serializable data class ChargeLineInput(
    val chargeItemId: Long? = null, val name: String, val amount: String, val note: String? = null,
    val storeVariantId: Long? = null, val storeKitId: Long? = null, val quantity: Int? = null, val kitSizes: List<StoKitSizeInput> = emptyList(),
)
@Serializable data class RecordPaymentRequest(val studentId: Long, val amount: String, val mode: String, val paidOn: String? = null, val charges: List<ChargeLineInput> = emptyList())
@Serializable data class ReceiptLineJson(
    val invoiceId: Long, val periodLabel: String, val head: String, val paid: String, val headTotal: String,
    val headGross: String? = null, val discount: String? = null, val discountLabel: String? = null,
)
@Serializable data class ReceiptJson(
    val paymentId: Long, val receiptNo: String, val studentId: Long, val paidOn: String, val mode: String, val previousBalance: String,
    val thisPeriodFee: String, val netPayable: String, val amountPaid: String, val closingBalance: String, val lines: List<ReceiptLineJson>,
)
@Serializable data class GuardianChildDueJson(
    val studentId: Long, val studentName: String, val photoUrl: String?, val admissionNo: String, val className: String?,
    val currentDue: String, val suggested: String,
)
@Serializable data class GuardianDuesJson(val guardianId: Long, val guardianName: String, val totalDue: String, val children: List<GuardianChildDueJson>)
@Serializable data class FamilyLineInput(val studentId: Long, val amount: String)
@Serializable data class FamilyChargeInput(
    val studentId: Long, val chargeItemId: Long? = null, val name: String, val amount: String, val note: String? = null,
    val storeVariantId: Long? = null, val storeKitId: Long? = null, val quantity: Int? = null, val kitSizes: List<StoKitSizeInput> = emptyList(),
)
@Serializable data class FamilyPaymentRequest(val guardianId: Long, val mode: String, val lines: List<FamilyLineInput>, val paidOn: String? = null, val charges: List<FamilyChargeInput> = emptyList())
@Serializable data class FamilyChildJson(
    val studentId: Long, val studentName: String, val className: String?, val previousDue: String, val amountPaid: String,
    val closingBalance: String, val lines: List<ReceiptLineJson>,
)
@Serializable data class FamilyReceiptJson(
    val paymentGroupId: Long, val receiptNo: String, val guardianId: Long, val guardianName: String, val paidOn: String, val mode: String,
    val totalPreviousDue: String, val totalPaid: String, val totalRemaining: String, val children: List<FamilyChildJson>,
)
@Serializable data class CollectionSummaryJson(
    val collectedToday: String, val totalDue: String, val studentsWithDues: Int, val paymentsToday: Int,
    val myCollectedToday: String, val myPaymentsToday: Int,
)
@Serializable data class InvoiceSummaryJson(
    val id: Long, val invoiceNo: String, val studentId: Long, val studentName: String, val admissionNo: String, val className: String?,
    val periodLabel: String, val academicYear: String?, val issuedOn: String?, val dueOn: String?, val totalAmount: String,
    val paidAmount: String, val outstanding: String, val status: String,
)
@Serializable data class ConcessionRequest(val studentId: Long, val feeHeadId: Long? = null, val type: String, val value: String, val reason: String? = null)
@Serializable data class BalanceJson(val studentId: Long, val balance: String, val state: String)
@Serializable data class DiscountRequest(val label: String, val type: String, val value: String, val headNames: List<String> = emptyList())
@Serializable data class NameRequest(val name: String)
@Serializable data class TierRequest(val label: String, val amount: String, val billingFrequency: String = "MONTHLY")
@Serializable data class AssignServiceRequest(val tierId: Long)
@Serializable data class StudentServiceJson(
    val assignmentId: Long, val tierId: Long, val serviceName: String, val tierLabel: String, val amount: String,
    val billingFrequency: String, val serviceKind: String,
)
@Serializable data class CreateChargeItemRequest(val name: String, val defaultAmount: String? = null, val active: Boolean = true, val campusId: Long? = null)
@Serializable data class UpdateChargeItemRequest(val name: String? = null, val defaultAmount: String? = null, val active: Boolean? = null)
@Serializable data class AddChargeRequest(val items: List<ChargeLineInput>)
@Serializable data class AddChargeJson(val invoiceId: Long, val total: String, val balance: String)
@Serializable data class OneTimeFeesJson(val billed: Int, val amount: String, val heads: List<String>)
@Serializable data class LedgerJson(
    val id: Long, val entryType: String, val amount: String, val refType: String, val refId: Long?, val reversesId: Long? = null,
    val description: String?, val entryDate: String, val runningBalance: String, val paymentGroupId: Long? = null,
)
@Serializable data class CollectionItemJson(
    val paymentId: Long, val receiptNo: String, val studentId: Long, val studentName: String, val photoUrl: String?,
    val amount: String, val mode: String, val paidOn: String,
)
@Serializable data class ModeTotalJson(val mode: String, val total: String, val count: Long)
@Serializable data class CollectorTotalJson(val userId: Long?, val name: String, val total: String, val count: Long)
@Serializable data class DayCollectionJson(val date: String, val total: String, val receipts: Long, val byMode: List<ModeTotalJson>, val byCollector: List<CollectorTotalJson>)
@Serializable data class FeeCollectionJson(
    val totalCollected: String, val paymentCount: Long, val items: List<CollectionItemJson>, val days: List<DayCollectionJson>,
    val byMode: List<ModeTotalJson>, val byCollector: List<CollectorTotalJson>,
)
@Serializable data class NonPayerItemJson(
    val studentId: Long, val admissionNo: String, val studentName: String, val photoUrl: String?, val classId: Long?,
    val className: String?, val balance: String, val lastPaidOn: String?, val hasPhone: Boolean,
)
@Serializable data class NonPayerClassJson(val classId: Long, val className: String, val nonPayers: Long, val enrolled: Long, val totalDue: String)
@Serializable data class NonPayersJson(
    val month: String, val totalStudents: Long, val totalDue: String, val withPhone: Long, val page: Int, val size: Int,
    val items: List<NonPayerItemJson>, val byClass: List<NonPayerClassJson>, val scopedToOwnClasses: Boolean = false,
)

// ---- the fees tables and computations (other areas may read these) ----

val Store.feeStructures get() = table<FeeStructureRow>("feeStructures")
val Store.feeHeads get() = table<FeeHeadRow>("feeHeads")
val Store.feeInvoices get() = table<FeeInvoice>("feeInvoices")
val Store.feePayments get() = table<FeePayment>("feePayments")
private val Store.paymentGroups get() = table<FeePaymentGroup>("feePaymentGroups")
internal val Store.concessions get() = table<FeeConcession>("feeConcessions")
private val Store.chargeItems get() = table<ChargeItemRow>("chargeItems")
private val Store.services get() = table<ServiceRow>("optionalServices")
private val Store.studentServices get() = table<StudentServiceRow>("studentServices")
private val Store.discounts get() = table<DiscountRow>("studentDiscounts")
private val Store.lateFeeRules get() = table<LateFeeRow>("lateFeeRules")

private val ZERO: BigDecimal = BigDecimal.ZERO
/** The total of [xs] (zero when empty). */
internal fun sum(xs: Iterable<BigDecimal>) = xs.fold(ZERO) { a, b -> a + b }

/** A student's live (not withdrawn) invoices, oldest first. */
fun Store.liveInvoices(studentId: Long): List<FeeInvoice> = feeInvoices.all().filter { it.studentId == studentId && !it.voided }

private fun Store.credits(studentId: Long): BigDecimal =
    sum(feePayments.all().filter { it.studentId == studentId }.map { it.amount }) +
        sum(concessions.all().filter { it.studentId == studentId }.map { it.amount })

fun Store.feeBalance(studentId: Long): BigDecimal = sum(liveInvoices(studentId).map { it.total }) - credits(studentId)

/** What is paid of each live invoice line, the credits taken oldest line first. */
private fun Store.paidLines(studentId: Long, credit: BigDecimal = credits(studentId)): List<Triple<FeeInvoice, FeeLine, BigDecimal>> {
    var pool = credit
    return liveInvoices(studentId).flatMap { inv ->
        inv.lines.map { line ->
            val paid = line.amount.min(pool).max(ZERO)
            pool -= paid
            Triple(inv, line, paid)
        }
    }
}

private fun Store.invoicePaid(inv: FeeInvoice): BigDecimal =
    if (inv.voided) ZERO else sum(paidLines(inv.studentId).filter { it.first.id == inv.id }.map { it.third })

internal fun Store.statusOf(inv: FeeInvoice): String {
    if (inv.voided) return "VOID"
    val paid = invoicePaid(inv)
    return when {
        paid >= inv.total -> "PAID"
        paid > ZERO -> "PARTIAL"
        else -> "UNPAID"
    }
}

private fun balanceState(b: BigDecimal) = when {
    b > ZERO -> "DUE"
    b < ZERO -> "ADVANCE"
    else -> "SETTLED"
}

private fun amountOf(field: String, text: String?, allowZero: Boolean = false): BigDecimal {
    val v = text?.trim()?.toBigDecimalOrNull() ?: invalid(field, "Enter an amount")
    if (v < ZERO || (!allowZero && v.signum() == 0)) invalid(field, "Enter an amount greater than zero")
    return v.setScale(2, RoundingMode.HALF_UP)
}

private fun ApplicationCall.campusFor(store: Store, asked: Long?): Long =
    asked ?: qLong("campusId") ?: session.campusId ?: store.campuses.of(session.orgId).first().id

private fun ApplicationCall.inCampus(campusId: Long, asked: Long? = qLong("campusId")) = asked == null || asked == campusId

private fun Store.headJson(h: FeeHeadRow) =
    FeeHeadJson(h.id, h.name, money(h.amount), h.frequency, h.frequency == "ONE_TIME" || h.rule != "EVERY_CYCLE", h.rule)

private fun Store.structureJson(s: FeeStructureRow) =
    FeeStructureJson(s.id, s.campusId, s.classId, s.academicYear, feeHeads.all().filter { it.structureId == s.id }.map { headJson(it) })

private fun Store.structureOf(orgId: Long, c: SchoolClass, year: String): FeeStructureRow =
    feeStructures.of(orgId).firstOrNull { it.classId == c.id && it.academicYear == year }
        ?: feeStructures.insert { FeeStructureRow(it, orgId, c.campusId, c.id, year) }

private const val TUITION_HEAD = "Tuition fee"

private fun Store.headsOf(classId: Long, year: String) = feeHeads.all().filter { it.classId == classId && it.academicYear == year }

private fun Store.nextNo(prefix: String, count: Int) = "%s-%05d".format(prefix, count + 1)

private fun Store.studentName(id: Long) = students[id]?.person?.fullName ?: "Student $id"

private fun Store.lineJson(inv: FeeInvoice, line: FeeLine, paid: BigDecimal) = ReceiptLineJson(
    inv.id, inv.periodLabel, line.head, money(paid), money(line.amount),
    line.gross.takeIf { line.discount.signum() != 0 }?.let { money(it) },
    line.discount.takeIf { it.signum() != 0 }?.let { money(it) }, line.discountLabel,
)

/** A charge invoice for ad-hoc [items] (charge items or typed lines); null when there are none. */
internal fun Store.chargeInvoice(orgId: Long, studentId: Long, items: List<ChargeLineInput>): FeeInvoice? {
    if (items.isEmpty()) return null
    val st = students.require(orgId, studentId)
    val lines = items.mapIndexed { i, it ->
        if (it.name.isBlank()) invalid("charges[$i].name", "Enter what the charge is for")
        FeeLine(it.name.trim(), null, amountOf("charges[$i].amount", it.amount))
    }
    // A store line's sale is recorded as it is billed.
    items.forEach { sellCharge(orgId, studentId, it) }
    val c = currentClass(studentId)
    return feeInvoices.insert {
        FeeInvoice(it, orgId, st.campusId, nextNo("INV", feeInvoices.of(orgId).size), studentId, c?.id, c?.academicYear,
            "Charges ${today()}", today(), today(), lines)
    }
}

/** Records one payment: the balance before, the charges billed now, the lines it pays. */
private fun Store.pay(s: Session, studentId: Long, amount: BigDecimal, mode: String, paidOn: String?, charges: List<ChargeLineInput>, groupId: Long? = null, key: String? = null): FeePayment = tx {
    val st = students.require(s.orgId, studentId)
    val before = feeBalance(studentId)
    val charged = chargeInvoice(s.orgId, studentId, charges)?.total ?: ZERO
    val open = paidLines(studentId).map { (inv, line, paid) -> Triple(inv, line, line.amount - paid) }.filter { it.third > ZERO }
    var left = amount
    val lines = open.mapNotNull { (inv, line, due) ->
        val take = due.min(left)
        left -= take
        if (take > ZERO) lineJson(inv, line, take) else null
    }
    feePayments.insert {
        FeePayment(it, s.orgId, st.campusId, nextNo("RCPT", feePayments.of(s.orgId).size), studentId, amount, mode.uppercase(),
            paidOn ?: today(), s.user.id, before, charged, lines, groupId, key)
    }
}

private fun receiptJson(p: FeePayment): ReceiptJson {
    val net = p.previousBalance + p.charged
    return ReceiptJson(p.id, p.receiptNo, p.studentId, p.paidOn, p.mode, money(p.previousBalance), money(p.charged), money(net),
        money(p.amount), money(net - p.amount), p.lines)
}

private fun Store.familyJson(g: FeePaymentGroup): FamilyReceiptJson {
    val pays = g.paymentIds.mapNotNull { feePayments[it] }
    val kids = pays.map { p ->
        val net = p.previousBalance + p.charged
        FamilyChildJson(p.studentId, studentName(p.studentId), currentClass(p.studentId)?.label, money(net), money(p.amount), money(net - p.amount), p.lines)
    }
    fun total(f: (FamilyChildJson) -> String) = money(sum(kids.map { f(it).toMoney() }))
    return FamilyReceiptJson(g.id, g.receiptNo, g.guardianId, guardians[g.guardianId]?.person?.fullName.orEmpty(), g.paidOn, g.mode,
        total { it.previousDue }, total { it.amountPaid }, total { it.closingBalance }, kids)
}

private fun Store.invoiceJson(inv: FeeInvoice): InvoiceSummaryJson {
    val st = students[inv.studentId]
    val paid = invoicePaid(inv)
    return InvoiceSummaryJson(inv.id, inv.invoiceNo, inv.studentId, st?.person?.fullName.orEmpty(), st?.admissionNo.orEmpty(),
        inv.classId?.let { classes[it]?.label }, inv.periodLabel, inv.academicYear, inv.issuedOn, inv.dueOn, money(inv.total),
        money(paid), money(if (inv.voided) ZERO else inv.total - paid), statusOf(inv))
}

private fun Store.lateFeeRule(orgId: Long, campusId: Long) =
    lateFeeRules.of(orgId).firstOrNull { it.campusId == campusId } ?: LateFeeRow(0, orgId, campusId)

/** Discount of [d] on a head line of [gross]: a flat amount, or a percent of it. */
private fun discountOn(d: DiscountRow, head: String, gross: BigDecimal): BigDecimal {
    if (d.headNames.isNotEmpty() && d.headNames.none { it.equals(head, true) }) return ZERO
    val v = d.value.toMoney()
    val off = if (d.type == "PERCENT") gross * v / BigDecimal(100) else v
    return off.min(gross).setScale(2, RoundingMode.HALF_UP)
}

private class Billed(val invoices: List<FeeInvoice>, val skipped: Int, val eligible: Int, val lateFees: List<BigDecimal>)

/** Bills class [c] for one period (no writes when [dryRun]). */
private fun Store.billClass(c: SchoolClass, r: GenerateRequest, dryRun: Boolean): Billed {
    val freq = r.billingFrequency.uppercase()
    val heads = headsOf(c.id, r.academicYear).filter { (it.rule == "EVERY_CYCLE" && it.frequency == freq) || it.rule == "ONE_TIME_CHARGE" }
    val kids = classStudents(c)
    val rule = lateFeeRule(c.orgId, c.campusId)
    val start = r.periodStart?.takeIf { it.isNotBlank() } ?: today()
    val due = r.periodEnd?.takeIf { it.isNotBlank() } ?: LocalDate.parse(start).plusDays(10).toString()
    var skipped = 0
    val lateFees = mutableListOf<BigDecimal>()
    val made = kids.mapNotNull { st ->
        val existing = liveInvoices(st.id)
        if (existing.any { it.periodLabel.equals(r.periodLabel.trim(), true) && it.academicYear == r.academicYear }) {
            skipped++; return@mapNotNull null
        }
        val billedOnce = existing.flatMap { it.lines }.mapNotNull { it.feeHeadId }.toSet()
        val myDiscounts = discounts.all().filter { it.studentId == st.id }
        val lines = heads.filter { it.rule == "EVERY_CYCLE" || it.id !in billedOnce }.map { h ->
            val d = myDiscounts.map { it to discountOn(it, h.name, h.amount) }.maxByOrNull { it.second }
            FeeLine(h.name, h.id, h.amount, d?.second ?: ZERO, d?.takeIf { it.second > ZERO }?.first?.label)
        } + studentServices.all().filter { it.studentId == st.id }.mapNotNull { a ->
            val svc = services[a.serviceId] ?: return@mapNotNull null
            val tier = svc.tiers.firstOrNull { it.id == a.tierId && it.billingFrequency == freq } ?: return@mapNotNull null
            FeeLine("${svc.name} (${tier.label})", null, tier.amount.toMoney())
        } + listOfNotNull(busLine(st.id, freq, start))
        if (lines.isEmpty()) { skipped++; return@mapNotNull null }
        val overdue = rule.enabled && paidLines(st.id).any { (inv, line, paid) ->
            paid < line.amount && inv.dueOn != null && LocalDate.parse(inv.dueOn).plusDays(rule.graceDays.toLong()) < LocalDate.now()
        }
        val late = if (!overdue) ZERO else if (rule.type == "PERCENT") {
            (sum(lines.map { it.amount }) * rule.value.toMoney() / BigDecimal(100)).setScale(2, RoundingMode.HALF_UP)
        } else rule.value.toMoney()
        val all = if (late > ZERO) lines + FeeLine("Late fee", null, late).also { lateFees += late } else lines
        val make = { id: Long ->
            FeeInvoice(id, c.orgId, st.campusId, nextNo("INV", feeInvoices.of(c.orgId).size), st.id, c.id, r.academicYear,
                r.periodLabel.trim(), today(), due, all, late)
        }
        if (dryRun) make(0) else feeInvoices.insert(make)
    }
    return Billed(made, skipped, kids.size, lateFees)
}

private fun Store.publish(s: Session, r: GenerateRequest, campusId: Long, dryRun: Boolean): PublishJson = tx {
    if (r.periodLabel.isBlank()) invalid("periodLabel", "Enter the period, e.g. May 2026")
    if (r.academicYear.isBlank()) invalid("academicYear", "Choose the academic year")
    val freq = r.billingFrequency.uppercase()
    val results = classes.of(s.orgId).filter { it.campusId == campusId && it.academicYear == r.academicYear && (r.classId == null || it.id == r.classId) }
        .map { c ->
            val heads = headsOf(c.id, r.academicYear).filter { (it.rule == "EVERY_CYCLE" && it.frequency == freq) || it.rule == "ONE_TIME_CHARGE" }
            val b = billClass(c, r, dryRun)
            val lines = b.invoices.flatMap { it.lines }
            c to PublishClassJson(
                c.id, c.name, c.section, b.eligible, b.invoices.size, b.skipped, money(sum(b.invoices.map { it.total })), heads.isEmpty(),
                heads.map { h ->
                    val hl = lines.filter { it.feeHeadId == h.id }
                    PublishHeadJson(h.id, h.name, h.frequency, h.rule, hl.size, money(sum(hl.map { it.amount })), money(sum(hl.map { it.discount })))
                },
                lines.filter { it.feeHeadId == null && it.head != "Late fee" }.groupBy { it.head }
                    .map { (name, ls) -> PublishServiceJson(name, ls.size, money(sum(ls.map { it.amount }))) },
            ) to b
        }
    val withdrawn = feeInvoices.of(s.orgId).filter { it.voided && it.campusId == campusId && it.periodLabel.equals(r.periodLabel.trim(), true) }
    val lates = results.flatMap { it.second.lateFees }
    PublishJson(
        r.periodLabel.trim(), r.academicYear, freq, dryRun, results.map { it.first.second }, results.sumOf { it.first.second.invoices },
        results.sumOf { it.first.second.skipped }, money(sum(results.flatMap { it.second.invoices }.map { it.total })),
        LateFeeSummaryJson(lates.size, money(sum(lates))), withdrawn.takeIf { it.isNotEmpty() }?.let { w -> WithdrawnJson(w.size, w.last().voidedOn) },
    )
}

private fun Store.cancelRun(s: Session, r: CancelRunRequest, campusId: Long?, dryRun: Boolean): CancelRunJson = tx {
    if (r.periodLabel.isBlank()) invalid("periodLabel", "Choose the period to withdraw")
    val hit = feeInvoices.of(s.orgId).filter {
        !it.voided && it.periodLabel.equals(r.periodLabel.trim(), true) && (campusId == null || it.campusId == campusId) &&
            (r.academicYear == null || it.academicYear == r.academicYear)
    }
    val paid = hit.associateWith { invoicePaid(it) }
    if (!dryRun) hit.forEach { feeInvoices.put(it.copy(voided = true, voidedOn = today())) }
    CancelRunJson(
        r.periodLabel.trim(), r.academicYear, dryRun, hit.size, hit.map { it.studentId }.distinct().size, money(sum(hit.map { it.total })),
        paid.count { it.value > ZERO }, money(sum(paid.values)),
        hit.groupBy { it.classId }.map { (cid, invs) ->
            val c = cid?.let { classes[it] }
            CancelRunClassJson(cid, c?.name ?: "Charges", c?.section, invs.size, money(sum(invs.map { it.total })))
        },
    )
}

private fun Store.savePlan(s: Session, r: SavePlanRequest): SavePlanResponse = tx {
    var created = 0; var updated = 0; var removed = 0
    // Every amount is checked before anything is written.
    r.cells.forEachIndexed { i, cell -> cell.amount?.trim()?.takeIf { it.isNotEmpty() }?.let { amountOf("cells[$i].amount", it) } }
    r.cells.forEach { cell ->
        val c = classes.require(s.orgId, cell.classId)
        val existing = headsOf(c.id, r.academicYear).firstOrNull { it.name.equals(cell.name.trim(), true) }
        val amount = cell.amount?.trim()?.takeIf { it.isNotEmpty() }
        when {
            amount == null -> if (existing != null) { feeHeads.remove(existing.id); removed++ }
            existing == null -> {
                val st = structureOf(s.orgId, c, r.academicYear)
                feeHeads.insert { FeeHeadRow(it, s.orgId, st.id, c.id, r.academicYear, cell.name.trim(), amountOf("amount", amount), cell.billingFrequency, cell.billingRule ?: "EVERY_CYCLE") }
                created++
            }
            else -> {
                feeHeads.put(existing.copy(amount = amountOf("amount", amount), frequency = cell.billingFrequency, rule = cell.billingRule ?: existing.rule))
                updated++
            }
        }
    }
    SavePlanResponse(r.academicYear, created, updated, removed)
}

internal fun Store.ledger(studentId: Long): List<LedgerJson> {
    data class E(val date: String, val order: Long, val type: String, val amount: BigDecimal, val ref: String, val refId: Long, val desc: String, val reverses: Long? = null, val group: Long? = null)
    val es = feeInvoices.all().filter { it.studentId == studentId }.flatMap { inv ->
        listOf(E(inv.issuedOn, inv.id, "DEBIT", inv.total, "INVOICE", inv.id, "${inv.invoiceNo} · ${inv.periodLabel}")) +
            if (inv.voided) listOf(E(inv.voidedOn ?: inv.issuedOn, inv.id, "CREDIT", inv.total, "REVERSAL", inv.id, "Withdrawn ${inv.invoiceNo}", inv.id)) else emptyList()
    } + feePayments.all().filter { it.studentId == studentId }.map { E(it.paidOn, it.id, "CREDIT", it.amount, "PAYMENT", it.id, "Receipt ${it.receiptNo} · ${it.mode}", group = it.groupId) } +
        concessions.all().filter { it.studentId == studentId }.map { E(it.on, it.id, "CREDIT", it.amount, "CONCESSION", it.id, it.reason ?: "Concession") }
    var running = ZERO
    val sorted = es.sortedWith(compareBy({ it.date }, { it.order }))
    val chargeRow = sorted.withIndex().filter { it.value.ref == "INVOICE" }.associate { it.value.refId to it.index + 1L }
    return sorted.mapIndexed { i, e ->
        running = if (e.type == "DEBIT") running + e.amount else running - e.amount
        LedgerJson(i + 1L, e.type, money(e.amount), e.ref, e.refId, e.reverses?.let(chargeRow::get), e.desc, e.date, money(running), e.group)
    }
}

private fun Store.billOnce(orgId: Long, studentId: Long, dryRun: Boolean, classId: Long? = null, year: String? = null): OneTimeFeesJson = tx {
    val c = classId?.let { classes.require(orgId, it) } ?: currentClass(studentId)
    val billed = studentId.takeIf { it > 0 }?.let { id -> liveInvoices(id).flatMap { it.lines }.mapNotNull { it.feeHeadId }.toSet() }.orEmpty()
    val heads = c?.let { headsOf(it.id, year ?: it.academicYear) }.orEmpty().filter { it.rule == "ON_ADMISSION" && it.id !in billed }
    if (!dryRun && heads.isNotEmpty() && c != null) {
        val st = students.require(orgId, studentId)
        feeInvoices.insert {
            FeeInvoice(it, orgId, st.campusId, nextNo("INV", feeInvoices.of(orgId).size), studentId, c.id, c.academicYear, "Admission",
                today(), today(), heads.map { h -> FeeLine(h.name, h.id, h.amount) })
        }
    }
    OneTimeFeesJson(heads.size, money(sum(heads.map { it.amount })), heads.map { it.name })
}

private suspend fun ApplicationCall.html(title: String, lines: List<Pair<String, String?>>) =
    respondText(htmlPage(title, lines), ContentType.Text.Html)

private fun Store.hasPhone(st: Student) = !st.person.phone.isNullOrBlank() ||
    guardianLinks(st.id).any { !guardians[it.guardianId]?.person?.phone.isNullOrBlank() }

private fun Store.collectorName(userId: Long): String {
    val u = users[userId] ?: return "Unknown"
    return u.employeeId?.let { employees[it]?.person?.fullName } ?: u.email ?: "User $userId"
}

private fun Store.modeTotals(ps: List<FeePayment>) = ps.groupBy { it.mode }.map { (m, xs) -> ModeTotalJson(m, money(sum(xs.map { it.amount })), xs.size.toLong()) }
private fun Store.collectorTotals(ps: List<FeePayment>) =
    ps.groupBy { it.userId }.map { (u, xs) -> CollectorTotalJson(u, collectorName(u), money(sum(xs.map { it.amount })), xs.size.toLong()) }

fun Route.feesRoutes(store: Store) {
    store.balanceOf = { store.feeBalance(it) }
    store.classCollectedThisMonth = { classId ->
        val month = today().take(7)
        val kids = store.enrollments.all().filter { it.classId == classId && it.status == "ACTIVE" }.map { it.studentId }.toSet()
        sum(store.feePayments.all().filter { it.studentId in kids && it.paidOn.startsWith(month) }.map { it.amount })
    }
    store.copyClassFees = { from, to ->
        store.tx {
            val src = store.classes[from]; val dst = store.classes[to]
            if (src == null || dst == null) 0 else {
                val st = store.structureOf(dst.orgId, dst, dst.academicYear)
                store.headsOf(src.id, src.academicYear).onEach { h ->
                    store.feeHeads.insert { h.copy(id = it, structureId = st.id, classId = dst.id, academicYear = dst.academicYear) }
                }.size
            }
        }
    }
    store.billAdmission = { id -> store.students[id]?.let { store.billOnce(it.orgId, id, dryRun = false) } }
    store.syncTuitionHead = { id ->
        store.tx {
            val c = store.classes[id]
            val fee = c?.monthlyTuitionFee?.toBigDecimalOrNull()
            if (c != null && fee != null) {
                val head = store.headsOf(c.id, c.academicYear).firstOrNull { it.name == TUITION_HEAD }
                if (head != null) store.feeHeads.put(head.copy(amount = fee))
                else store.feeHeads.insert { FeeHeadRow(it, c.orgId, store.structureOf(c.orgId, c, c.academicYear).id, c.id, c.academicYear, TUITION_HEAD, fee, "MONTHLY") }
            }
        }
    }

    // ---- structures and plan ----
    get("fees/structures") {
        val s = call.session
        val classId = call.qLong("classId")
        val year = call.qStr("academicYear")
        call.respond(call.paged(store.feeStructures.of(s.orgId).filter {
            (classId == null || it.classId == classId) && (year == null || it.academicYear == year) && call.inCampus(it.campusId)
        }.reversed().map { store.structureJson(it) }))
    }
    post("fees/structures") {
        val r = call.receive<CreateStructureRequest>()
        val s = call.session
        if (r.academicYear.isBlank()) invalid("academicYear", "Academic year is required")
        if (r.heads.isEmpty()) invalid("heads", "Add at least one fee head")
        val c = store.classes.require(s.orgId, r.classId)
        call.respond(store.tx {
            val st = store.structureOf(s.orgId, c, r.academicYear.trim())
            r.heads.forEachIndexed { i, h ->
                if (h.name.isBlank()) invalid("heads[$i].name", "Required")
                if (store.headsOf(c.id, st.academicYear).any { it.name.equals(h.name.trim(), true) }) {
                    invalid("heads[$i].name", "${h.name.trim()} is already in this class's fees")
                }
                store.feeHeads.insert { FeeHeadRow(it, s.orgId, st.id, c.id, st.academicYear, h.name.trim(), amountOf("heads[$i].amount", h.amount), h.billingFrequency) }
            }
            store.structureJson(st)
        })
    }
    post("fees/structures/apply-to-classes") {
        val r = call.receive<ApplyFeeRequest>()
        val s = call.session
        if (r.name.isBlank()) invalid("name", "Enter the fee name")
        val amount = amountOf("amount", r.amount)
        val campusId = call.campusFor(store, r.campusId)
        call.respond(store.tx {
            val cs = store.classes.of(s.orgId).filter { it.campusId == campusId && it.academicYear == r.academicYear }
            val todo = cs.filter { c -> store.headsOf(c.id, r.academicYear).none { it.name.equals(r.name.trim(), true) } }
            todo.forEach { c ->
                val st = store.structureOf(s.orgId, c, r.academicYear)
                store.feeHeads.insert { FeeHeadRow(it, s.orgId, st.id, c.id, r.academicYear, r.name.trim(), amount, r.billingFrequency) }
            }
            ApplyFeeResponse(r.name.trim(), r.academicYear, todo.size, cs.size - todo.size, cs.size)
        })
    }
    post("fees/structures/remove-from-classes") {
        val r = call.receive<RemoveFeeRequest>()
        val s = call.session
        val campusId = call.campusFor(store, r.campusId)
        call.respond(store.tx {
            val cs = store.classes.of(s.orgId).filter { it.campusId == campusId && it.academicYear == r.academicYear }
            val gone = cs.flatMap { c -> store.headsOf(c.id, r.academicYear).filter { it.name.equals(r.name.trim(), true) } }
            gone.forEach { store.feeHeads.remove(it.id) }
            RemoveFeeResponse(r.name.trim(), r.academicYear, gone.size, cs.size)
        })
    }
    get("fees/plan") {
        val s = call.session
        val year = call.qStr("academicYear") ?: invalid("academicYear", "Choose the academic year")
        val campusId = call.campusFor(store, null)
        call.respond(PlanJson(year, campusId, store.classes.of(s.orgId).filter { it.campusId == campusId && it.academicYear == year }.map { c ->
            PlanClassJson(c.id, c.name, c.section, store.headsOf(c.id, year).map { store.headJson(it) })
        }))
    }
    put("fees/plan") {
        val r = call.receive<SavePlanRequest>()
        call.respond(store.savePlan(call.session, r))
    }

    // ---- invoices ----
    post("fees/invoices/generate") {
        val r = call.receive<GenerateRequest>()
        val s = call.session
        val c = store.classes.require(s.orgId, r.classId ?: invalid("classId", "Choose the class"))
        val out = store.publish(s, r.copy(academicYear = r.academicYear.ifBlank { c.academicYear }), c.campusId, dryRun = false)
        val row = out.classes.firstOrNull()
        call.respond(GenerateResponse(out.periodLabel, row?.invoices ?: 0, row?.skipped ?: 0, row?.eligibleStudents ?: 0))
    }
    post("fees/invoices/preview") {
        val r = call.receive<GenerateRequest>()
        call.respond(store.publish(call.session, r.copy(classId = null), call.campusFor(store, r.campusId), dryRun = true))
    }
    post("fees/invoices/generate-all") {
        val r = call.receive<GenerateRequest>()
        call.respond(store.publish(call.session, r.copy(classId = null), call.campusFor(store, r.campusId), dryRun = false))
    }
    get("fees/late-fee-rule") {
        val s = call.session
        call.respond(store.lateFeeRule(s.orgId, call.campusFor(store, null)).let { if (it.id == 0L) it.copy(value = "0.00") else it })
    }
    put("fees/late-fee-rule") {
        val r = call.receive<LateFeeRuleRequest>()
        val s = call.session
        if (r.graceDays < 0) invalid("graceDays", "Enter the grace period in days")
        val value = amountOf("value", r.value, allowZero = !r.enabled)
        val campusId = call.campusFor(store, r.campusId)
        call.respond(store.tx {
            val old = store.lateFeeRules.of(s.orgId).firstOrNull { it.campusId == campusId }
            store.lateFeeRules.put(LateFeeRow(old?.id ?: store.nextId(), s.orgId, campusId, r.enabled, r.graceDays, r.type.uppercase(), money(value)))
        })
    }
    post("fees/invoices/cancel-run/preview") {
        val r = call.receive<CancelRunRequest>()
        call.respond(store.cancelRun(call.session, r, r.campusId ?: call.qLong("campusId"), dryRun = true))
    }
    post("fees/invoices/cancel-run") {
        val r = call.receive<CancelRunRequest>()
        call.respond(store.cancelRun(call.session, r, r.campusId ?: call.qLong("campusId"), dryRun = false))
    }
    post("fees/invoices/{id}/cancel") {
        call.receive<CancelInvoiceRequest>()
        val s = call.session
        val inv = store.feeInvoices.require(s.orgId, call.idParam())
        if (inv.voided) conflict("This bill is already withdrawn")
        store.feeInvoices.put(inv.copy(voided = true, voidedOn = today()))
        call.respond(CancelInvoiceJson(inv.id, inv.periodLabel, money(inv.total), money(store.feeBalance(inv.studentId))))
    }
    get("fees/invoices") {
        val s = call.session
        val classId = call.qLong("classId"); val studentId = call.qLong("studentId")
        val year = call.qStr("academicYear"); val period = call.qStr("periodLabel"); val status = call.qStr("status")
        val rows = store.feeInvoices.of(s.orgId).filter {
            call.inCampus(it.campusId) && (classId == null || it.classId == classId) && (studentId == null || it.studentId == studentId) &&
                (year == null || it.academicYear == year) && (period == null || it.periodLabel == period)
        }.map { store.invoiceJson(it) }.filter { if (status == null) it.status != "VOID" else it.status == status }
        call.respond(call.paged(rows.reversed()))
    }
    get("fees/invoices/print") {
        val s = call.session
        val classId = call.qLong("classId"); val period = call.qStr("periodLabel")
        val invs = store.feeInvoices.of(s.orgId).filter { !it.voided && it.classId == classId && it.periodLabel == period }
        call.html("Bills · ${classId?.let { store.classes[it]?.label }} · $period", invs.flatMap { inv ->
            listOf("${inv.invoiceNo} · ${store.studentName(inv.studentId)}" to money(inv.total)) + inv.lines.map { "  ${it.head}" to money(it.amount) }
        })
    }
    get("fees/invoices/{id}") {
        call.respond(store.invoiceJson(store.feeInvoices.require(call.session.orgId, call.idParam())))
    }
    get("fees/invoices/{id}/print") {
        val inv = store.feeInvoices.require(call.session.orgId, call.idParam())
        val j = store.invoiceJson(inv)
        call.html("Bill ${inv.invoiceNo}", listOf("Student" to j.studentName, "Class" to j.className, "Period" to inv.periodLabel, "Due on" to inv.dueOn) +
            inv.lines.map { it.head to money(it.amount) } + listOf("Total" to j.totalAmount, "Paid" to j.paidAmount, "Outstanding" to j.outstanding))
    }
    get("students/{id}/dues/print") {
        val st = store.students.require(call.session.orgId, call.idParam())
        val open = store.paidLines(st.id).filter { it.third < it.second.amount }
        call.html("Dues · ${st.person.fullName}", open.map { (inv, line, paid) -> "${inv.periodLabel} · ${line.head}" to money(line.amount - paid) } +
            listOf("Balance" to money(store.feeBalance(st.id))))
    }
    get("fees/dues/print") {
        val s = call.session
        val c = store.classes.require(s.orgId, call.qLong("classId") ?: notFound())
        call.html("Dues · ${c.label}", store.classStudents(c).map { it.person.fullName to money(store.feeBalance(it.id)) })
    }

    // ---- payments ----
    post("fees/payments") {
        val r = call.receive<RecordPaymentRequest>()
        val s = call.session
        val key = call.request.headers["Idempotency-Key"]
        store.feePayments.of(s.orgId).firstOrNull { key != null && it.idemKey == key && it.groupId == null }?.let { return@post call.respond(receiptJson(it)) }
        val amount = amountOf("amount", r.amount, allowZero = r.charges.isNotEmpty())
        call.respond(receiptJson(store.pay(s, r.studentId, amount, r.mode, r.paidOn, r.charges, key = key)))
    }
    get("fees/receipts/{id}") {
        call.respond(receiptJson(store.feePayments.require(call.session.orgId, call.idParam())))
    }
    get("fees/receipts/{id}/print") {
        val p = store.feePayments.require(call.session.orgId, call.idParam())
        val j = receiptJson(p)
        call.html("Receipt ${p.receiptNo}", listOf("Student" to store.studentName(p.studentId), "Paid on" to p.paidOn, "Mode" to p.mode,
            "Format" to call.qStr("format"), "Previous balance" to j.previousBalance, "Charged now" to j.thisPeriodFee) +
            p.lines.map { "${it.periodLabel} · ${it.head}" to it.paid } + listOf("Amount paid" to j.amountPaid, "Closing balance" to j.closingBalance))
    }
    get("fees/guardians/{id}/dues") {
        val s = call.session
        val g = store.guardians.require(s.orgId, call.idParam())
        var pool = call.qStr("amount")?.toMoney() ?: ZERO
        val kids = store.studentGuardians.all().filter { it.guardianId == g.id }.mapNotNull { store.students[it.studentId] }
            .filter { it.status == "ACTIVE" }.distinctBy { it.id }
        val rows = kids.map { st ->
            val due = store.feeBalance(st.id)
            val take = due.max(ZERO).min(pool).also { pool -= it }
            GuardianChildDueJson(st.id, st.person.fullName, st.person.photoUrl, st.admissionNo, store.currentClass(st.id)?.label, money(due), money(take))
        }
        call.respond(GuardianDuesJson(g.id, g.person.fullName, money(sum(rows.map { it.currentDue.toMoney().max(ZERO) })), rows))
    }
    post("fees/payments/family") {
        val r = call.receive<FamilyPaymentRequest>()
        val s = call.session
        val key = call.request.headers["Idempotency-Key"]
        store.paymentGroups.of(s.orgId).firstOrNull { key != null && it.idemKey == key }?.let { return@post call.respond(store.familyJson(it)) }
        val g = store.guardians.require(s.orgId, r.guardianId)
        val linked = store.studentGuardians.all().filter { it.guardianId == g.id }.map { it.studentId }.toSet()
        val lines = r.lines.filter { it.amount.toMoney() > ZERO }
        if (lines.isEmpty()) invalid("lines", "Enter an amount for at least one child")
        (lines.map { it.studentId } + r.charges.map { it.studentId }).forEach { if (it !in linked) invalid("lines", "Student $it is not in this family") }
        val group = store.tx {
            val gid = store.nextId()
            val ids = (lines.map { it.studentId } + r.charges.map { it.studentId }).distinct().map { sid ->
                val charges = r.charges.filter { it.studentId == sid }.map { ChargeLineInput(it.chargeItemId, it.name, it.amount, it.note, it.storeVariantId, it.storeKitId, it.quantity, it.kitSizes) }
                val amount = lines.firstOrNull { it.studentId == sid }?.let { amountOf("lines", it.amount) } ?: ZERO
                store.pay(s, sid, amount, r.mode, r.paidOn, charges, groupId = gid).id
            }
            store.paymentGroups.put(FeePaymentGroup(gid, s.orgId, g.id, store.nextNo("FR", store.paymentGroups.of(s.orgId).size), r.paidOn ?: today(), r.mode.uppercase(), ids, key))
        }
        call.respond(store.familyJson(group))
    }
    get("fees/payment-groups/{id}/print") {
        val j = store.familyJson(store.paymentGroups.require(call.session.orgId, call.idParam()))
        call.html("Family receipt ${j.receiptNo}", listOf("Guardian" to j.guardianName, "Paid on" to j.paidOn, "Mode" to j.mode, "Format" to call.qStr("format")) +
            j.children.map { "${it.studentName} (${it.className.orEmpty()})" to "paid ${it.amountPaid}, closing ${it.closingBalance}" } +
            listOf("Total paid" to j.totalPaid, "Remaining" to j.totalRemaining))
    }
    get("fees/collection-summary") {
        val s = call.session
        val kids = store.students.of(s.orgId).filter { it.status == "ACTIVE" && call.inCampus(it.campusId) }
        val dues = kids.map { store.feeBalance(it.id) }.filter { it > ZERO }
        val todays = store.feePayments.of(s.orgId).filter { it.paidOn == today() && call.inCampus(it.campusId) }
        val mine = todays.filter { it.userId == s.user.id }
        call.respond(CollectionSummaryJson(money(sum(todays.map { it.amount })), money(sum(dues)), dues.size, todays.size, money(sum(mine.map { it.amount })), mine.size))
    }
    post("students/{id}/charges") {
        val r = call.receive<AddChargeRequest>()
        val s = call.session
        if (r.items.isEmpty()) invalid("items", "Add at least one charge")
        val inv = store.tx { store.chargeInvoice(s.orgId, call.idParam(), r.items)!! }
        call.respond(AddChargeJson(inv.id, money(inv.total), money(store.feeBalance(inv.studentId))))
    }
    post("fees/concessions") {
        val r = call.receive<ConcessionRequest>()
        val s = call.session
        store.students.require(s.orgId, r.studentId)
        val value = amountOf("value", r.value)
        val base = r.feeHeadId?.let { store.feeHeads.require(s.orgId, it).amount } ?: store.feeBalance(r.studentId).max(ZERO)
        val amount = if (r.type.uppercase() == "PERCENT") {
            if (value > BigDecimal(100)) invalid("value", "Percentage cannot exceed 100")
            (base * value / BigDecimal(100)).setScale(2, RoundingMode.HALF_UP)
        } else value
        store.concessions.insert { FeeConcession(it, s.orgId, r.studentId, amount, r.reason, today()) }
        val b = store.feeBalance(r.studentId)
        call.respond(BalanceJson(r.studentId, money(b), balanceState(b)))
    }
    get("students/{id}/balance") {
        val st = store.students.require(call.session.orgId, call.idParam())
        val b = store.feeBalance(st.id)
        call.respond(BalanceJson(st.id, money(b), balanceState(b)))
    }
    get("students/{id}/ledger") {
        val st = store.students.require(call.session.orgId, call.idParam())
        call.respond(call.paged(store.ledger(st.id).reversed()))
    }
    post("students/{id}/admission-invoice") {
        val st = store.students.require(call.session.orgId, call.idParam())
        call.respond(store.billOnce(st.orgId, st.id, dryRun = false))
    }
    get("students/admission-charges") {
        val s = call.session
        call.respond(store.billOnce(s.orgId, 0, dryRun = true, call.qLong("classId") ?: invalid("classId", "Choose the class"), call.qStr("academicYear")))
    }

    // ---- discounts, optional services, charge items ----
    get("students/{id}/discounts") {
        val st = store.students.require(call.session.orgId, call.idParam())
        call.respond(store.discounts.all().filter { it.studentId == st.id })
    }
    post("students/{id}/discounts") {
        val r = call.receive<DiscountRequest>()
        val st = store.students.require(call.session.orgId, call.idParam())
        if (r.label.isBlank()) invalid("label", "Name the discount")
        val v = amountOf("value", r.value)
        if (r.type.uppercase() == "PERCENT" && v > BigDecimal(100)) invalid("value", "Percentage cannot exceed 100")
        call.respond(store.discounts.insert { DiscountRow(it, st.orgId, st.id, r.label.trim(), r.type.uppercase(), money(v), r.headNames) })
    }
    delete("students/{id}/discounts/{discountId}") {
        val d = store.discounts.require(call.session.orgId, call.idParam("discountId"))
        store.discounts.remove(d.id)
        call.respond(HttpStatusCode.NoContent)
    }
    get("optional-services") {
        call.respond(store.services.of(call.session.orgId).filter { call.inCampus(it.campusId) })
    }
    post("optional-services") {
        val r = call.receive<NameRequest>()
        val s = call.session
        if (r.name.isBlank()) invalid("name", "Name the service")
        val campusId = call.campusFor(store, null)
        call.respond(store.tx {
            if (store.services.of(s.orgId).any { it.campusId == campusId && it.name.equals(r.name.trim(), true) }) conflict("${r.name.trim()} already exists")
            store.services.insert { ServiceRow(it, s.orgId, campusId, r.name.trim()) }
        })
    }
    delete("optional-services/{id}") {
        val svc = store.services.require(call.session.orgId, call.idParam())
        store.tx {
            store.services.remove(svc.id)
            store.studentServices.all().filter { it.serviceId == svc.id }.forEach { store.studentServices.remove(it.id) }
        }
        call.respond(HttpStatusCode.NoContent)
    }
    post("optional-services/{id}/tiers") {
        val r = call.receive<TierRequest>()
        val s = call.session
        if (r.label.isBlank()) invalid("label", "Name the tier")
        val amount = amountOf("amount", r.amount)
        val tier = ServiceTier(store.nextId(), r.label.trim(), money(amount), r.billingFrequency)
        store.services.update(s.orgId, call.idParam()) { it.copy(tiers = it.tiers + tier) }
        call.respond(tier)
    }
    delete("optional-services/{id}/tiers/{tierId}") {
        val tierId = call.idParam("tierId")
        store.services.update(call.session.orgId, call.idParam()) { svc -> svc.copy(tiers = svc.tiers.filterNot { it.id == tierId }) }
        call.respond(HttpStatusCode.NoContent)
    }
    fun StudentServiceRow.json(): StudentServiceJson? {
        val svc = store.services[serviceId] ?: return null
        val t = svc.tiers.firstOrNull { it.id == tierId } ?: return null
        return StudentServiceJson(id, tierId, svc.name, t.label, t.amount, t.billingFrequency, svc.kind)
    }
    get("students/{id}/services") {
        val st = store.students.require(call.session.orgId, call.idParam())
        call.respond(store.studentServices.all().filter { it.studentId == st.id }.mapNotNull { it.json() })
    }
    post("students/{id}/services") {
        val r = call.receive<AssignServiceRequest>()
        val st = store.students.require(call.session.orgId, call.idParam())
        val svc = store.services.of(st.orgId).firstOrNull { s -> s.tiers.any { it.id == r.tierId } } ?: notFound("No such tier")
        if (store.studentServices.all().any { it.studentId == st.id && it.serviceId == svc.id }) conflict("${svc.name} is already assigned")
        call.respond(store.studentServices.insert { StudentServiceRow(it, st.orgId, st.id, svc.id, r.tierId) }.json()!!)
    }
    delete("students/{id}/services/{assignmentId}") {
        val a = store.studentServices.require(call.session.orgId, call.idParam("assignmentId"))
        store.studentServices.remove(a.id)
        call.respond(HttpStatusCode.NoContent)
    }
    get("fees/charge-items") {
        val activeOnly = call.qBool("activeOnly") == true
        call.respond(store.chargeItems.of(call.session.orgId).filter { call.inCampus(it.campusId) && (!activeOnly || it.active) })
    }
    post("fees/charge-items") {
        val r = call.receive<CreateChargeItemRequest>()
        val s = call.session
        if (r.name.isBlank()) invalid("name", "Give the item a name")
        r.defaultAmount?.takeIf { it.isNotBlank() }?.let { amountOf("defaultAmount", it, allowZero = true) }
        val campusId = call.campusFor(store, r.campusId)
        call.respond(store.tx {
            val mine = store.chargeItems.of(s.orgId).filter { it.campusId == campusId }
            if (mine.any { it.name.equals(r.name.trim(), true) }) conflict("${r.name.trim()} is already in the list")
            store.chargeItems.insert { ChargeItemRow(it, s.orgId, campusId, r.name.trim(), r.defaultAmount?.takeIf { a -> a.isNotBlank() }, r.active, mine.size) }
        })
    }
    put("fees/charge-items/{id}") {
        val r = call.receive<UpdateChargeItemRequest>()
        if (r.name != null && r.name.isBlank()) invalid("name", "Give the item a name")
        r.defaultAmount?.takeIf { it.isNotBlank() }?.let { amountOf("defaultAmount", it, allowZero = true) }
        call.respond(store.chargeItems.update(call.session.orgId, call.idParam()) {
            it.copy(name = r.name?.trim() ?: it.name, defaultAmount = r.defaultAmount?.takeIf { a -> a.isNotBlank() }, active = r.active ?: it.active)
        })
    }
    delete("fees/charge-items/{id}") {
        val item = store.chargeItems.require(call.session.orgId, call.idParam())
        store.chargeItems.remove(item.id)
        call.respond(HttpStatusCode.NoContent)
    }

    // ---- reports ----
    get("reports/fee-collection") {
        val s = call.session
        val from = call.qStr("from") ?: "0000-00-00"; val to = call.qStr("to") ?: "9999-99-99"
        val ps = store.feePayments.of(s.orgId).filter { it.paidOn in from..to && call.inCampus(it.campusId) }.sortedByDescending { it.id }
        if (call.qStr("format") == "csv") {
            val rows = ps.take(call.qInt("size") ?: ps.size).map { p ->
                listOf(p.receiptNo, p.paidOn, store.studentName(p.studentId), money(p.amount), p.mode, store.collectorName(p.userId)).joinToString(",") { "\"${it.replace("\"", "\"\"")}\"" }
            }
            return@get call.respondText((listOf("Receipt,Date,Student,Amount,Mode,Collected by") + rows).joinToString("\n"), ContentType.Text.CSV)
        }
        call.respond(FeeCollectionJson(
            money(sum(ps.map { it.amount })), ps.size.toLong(),
            ps.take(call.qInt("size") ?: 50).map {
                CollectionItemJson(it.id, it.receiptNo, it.studentId, store.studentName(it.studentId), store.students[it.studentId]?.person?.photoUrl, money(it.amount), it.mode, it.paidOn)
            },
            ps.groupBy { it.paidOn }.toSortedMap(reverseOrder()).map { (d, xs) ->
                DayCollectionJson(d, money(sum(xs.map { it.amount })), xs.size.toLong(), store.modeTotals(xs), store.collectorTotals(xs))
            },
            store.modeTotals(ps), store.collectorTotals(ps),
        ))
    }
    get("reports/day-book") {
        val s = call.session
        val date = call.qStr("date") ?: today()
        val ps = store.feePayments.of(s.orgId).filter { it.paidOn == date && call.inCampus(it.campusId) }
        call.html("Day book · $date", ps.map { "${it.receiptNo} · ${store.studentName(it.studentId)} · ${it.mode}" to money(it.amount) } +
            listOf("Total" to money(sum(ps.map { it.amount })), "Receipts" to ps.size.toString()))
    }
    get("reports/non-payers") {
        val s = call.session
        val month = today().take(7)
        val classId = call.qLong("classId")
        // A login that can't see the ledger (a teacher) gets only the classes it is class teacher of.
        val own = !s.can("VIEW_LEDGER")
        val mine = store.classes.of(s.orgId).filter { it.classTeacherId != null && it.classTeacherId == s.user.employeeId }.map { it.id }.toSet()
        val all = store.students.of(s.orgId).filter { it.status == "ACTIVE" && call.inCampus(it.campusId) }.mapNotNull { st ->
            val due = store.feeBalance(st.id)
            val paid = store.feePayments.all().filter { it.studentId == st.id }
            if (due <= ZERO || paid.any { it.paidOn.startsWith(month) }) return@mapNotNull null
            val c = store.currentClass(st.id)
            if (own && c?.id !in mine) return@mapNotNull null
            NonPayerItemJson(st.id, st.admissionNo, st.person.fullName, st.person.photoUrl, c?.id, c?.label, money(due), paid.maxOfOrNull { it.paidOn }, store.hasPhone(st))
        }
        val byClass = store.classes.of(s.orgId).filter { call.inCampus(it.campusId) }.mapNotNull { c ->
            val mine = all.filter { it.classId == c.id }
            if (mine.isEmpty()) null else NonPayerClassJson(c.id, c.label, mine.size.toLong(), store.classStudents(c).size.toLong(), money(sum(mine.map { it.balance.toMoney() })))
        }
        val rows = all.filter { classId == null || it.classId == classId }.sortedWith(when (call.qStr("sort")) {
            "silent" -> compareBy(nullsFirst()) { it.lastPaidOn }
            "class" -> compareBy<NonPayerItemJson> { it.className.orEmpty() }.thenBy { it.studentName }
            "name" -> compareBy { it.studentName }
            else -> compareByDescending { it.balance.toMoney() }
        })
        val page = call.paged(rows)
        call.respond(NonPayersJson("$month-01", rows.size.toLong(), money(sum(rows.map { it.balance.toMoney() })), rows.count { it.hasPhone }.toLong(),
            page.page, page.size, page.data, byClass, own))
    }
}
