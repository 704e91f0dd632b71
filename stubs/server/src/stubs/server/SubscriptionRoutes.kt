// Stand-in for the school's REST server (not part of the product): the school's Renlenex bill (billing stand-in, unpaid).
package stubs.server

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import java.time.LocalDate
import kotlinx.serialization.Serializable

@Serializable
data class SubscriptionInvoice(
    override val id: Long,
    override val orgId: Long,
    val invoiceNo: String,
    val sessionLabel: String,
    val startsOn: String,
    val endsOn: String,
    val billedMonths: Int,
    val amount: String,
    val dueOn: String,
    val issuedOn: String,
) : Row

@Serializable
data class SubscriptionReceipt(
    override val id: Long,
    override val orgId: Long,
    val invoiceId: Long,
    val receiptNo: String,
    val paidOn: String,
    val mode: String,
    val amount: String,
) : Row

@Serializable
data class SubscriptionJson(
    val status: String,
    val canManage: Boolean,
    val overdueSince: String?,
    val readOnlyFrom: String?,
    val balance: String,
    val contactEmail: String,
    val invoices: List<SubscriptionInvoice>,
    val receipts: List<SubscriptionReceipt>,
)

private const val YEARLY_FEE = "12000.00"
private const val GRACE_DAYS = 30L

/**
 * A school's bills, made on its first look: last session's invoice, paid (with its receipt), and this
 * session's, raised that day and never paid — the stand-in records no payment.
 */
private fun Store.bills(orgId: Long): Pair<List<SubscriptionInvoice>, List<SubscriptionReceipt>> = tx {
    val invoices = table<SubscriptionInvoice>("subscriptionInvoices")
    val receipts = table<SubscriptionReceipt>("subscriptionReceipts")
    if (invoices.of(orgId).isEmpty()) {
        val day = LocalDate.now()
        val start = LocalDate.of(if (day.monthValue >= 4) day.year else day.year - 1, 4, 1)
        for (from in listOf(start.minusYears(1), start)) {
            val label = "${from.year}-${(from.year + 1) % 100}"
            val issued = if (from == start) day else from
            val inv = invoices.insert {
                SubscriptionInvoice(it, orgId, "RNX/$label/$orgId", label, from.toString(), from.plusYears(1).minusDays(1).toString(),
                    12, YEARLY_FEE, issued.toString(), issued.toString())
            }
            if (from != start) receipts.insert { SubscriptionReceipt(it, orgId, inv.id, "RNX-R/$label/$orgId", issued.toString(), "BANK_TRANSFER", YEARLY_FEE) }
        }
    }
    invoices.of(orgId) to receipts.of(orgId)
}

fun Route.subscriptionRoutes(store: Store) {
    get("subscription") {
        val s = call.session
        val (invoices, receipts) = store.bills(s.orgId)
        val unpaid = invoices.filter { inv -> receipts.none { it.invoiceId == inv.id } }
        val due = unpaid.minOfOrNull { it.dueOn }
        val readOnlyFrom = due?.let { LocalDate.parse(it).plusDays(GRACE_DAYS).toString() }
        val status = when {
            due == null -> "ACTIVE"
            today() >= readOnlyFrom!! -> "READ_ONLY"
            else -> "GRACE"
        }
        call.respond(
            SubscriptionJson(
                status, s.can("MANAGE_SUBSCRIPTION"), due, readOnlyFrom, money(unpaid.sumOf { it.amount.toMoney() }),
                "billing@renlenex.example", invoices.sortedByDescending { it.startsOn }, receipts,
            ),
        )
    }
    get("subscription/invoices/{id}/document") {
        val inv = store.table<SubscriptionInvoice>("subscriptionInvoices").require(call.session.orgId, call.idParam())
        val html = htmlPage(
            "Invoice ${inv.invoiceNo}",
            listOf("Session" to inv.sessionLabel, "Period" to "${inv.startsOn} to ${inv.endsOn}", "Amount" to inv.amount, "Due on" to inv.dueOn),
        )
        call.respondText(html, ContentType.Text.Html)
    }
    get("subscription/receipts/{id}/document") {
        val r = store.table<SubscriptionReceipt>("subscriptionReceipts").require(call.session.orgId, call.idParam())
        call.respondText(htmlPage("Receipt ${r.receiptNo}", listOf("Paid on" to r.paidOn, "Mode" to r.mode, "Amount" to r.amount)), ContentType.Text.Html)
    }
    post("subscription/payment-notice") {
        val r = call.receive<PaymentNoticeRequest>()
        if (r.reference.isBlank()) invalid("reference", "Enter the payment reference")
        store.paymentNotices.insert { PaymentNotice(it, call.session.orgId, r.reference.trim(), r.amount, nowStamp()) }
        call.respond(HttpStatusCode.NoContent)
    }
}
