// Stand-in for the school's REST server (not part of the product): the parent app — a claimed
// guardian's profile and children, each child's fees, statement, receipts, attendance, homework,
// results and report card (read from the fees, attendance, homework and exams areas), and the
// inbox: the school's notices plus a conversation per child with replies.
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
import java.time.LocalDate
import kotlinx.serialization.Serializable

@Serializable data class PGuardianJson(val name: String, val relation: String, val phone: String? = null, val photoUrl: String? = null)
@Serializable
data class PChildJson(
    val studentId: Long, val name: String, val admissionNo: String, val className: String?, val photoUrl: String?, val rollNo: String?,
    val campusName: String?, val dateOfBirth: String?, val admittedOn: String?, val guardians: List<PGuardianJson>,
)
@Serializable
data class PProfileJson(
    val name: String, val phone: String?, val schoolPhone: String?, val children: List<PChildJson>, val organizationName: String,
    val logoUrl: String?, val campusName: String?,
)
@Serializable data class PInvoiceItemJson(val name: String, val amount: String, val discountAmount: String, val discountLabel: String? = null)
@Serializable
data class PInvoiceJson(
    val invoiceId: Long, val invoiceNo: String, val periodLabel: String, val raisedOn: String, val dueDate: String?, val totalAmount: String,
    val status: String, val items: List<PInvoiceItemJson>,
)
@Serializable data class PFeesJson(val studentId: Long, val balance: String, val isAdvance: Boolean, val latestInvoice: PInvoiceJson?, val unpaidInvoiceCount: Int)
@Serializable
data class PLedgerJson(
    val entryType: String, val amount: String, val description: String?, val entryDate: String, val runningBalance: String,
    val reversesId: Long?, val refType: String?, val refId: Long?,
)
@Serializable data class PReceiptJson(val paymentId: Long, val receiptNo: String, val amount: String, val paidOn: String, val mode: String)
@Serializable data class PDayJson(val date: String, val status: String, val remark: String?)
@Serializable
data class PAttendanceJson(
    val studentId: Long, val from: String, val to: String, val present: Int, val absent: Int, val late: Int, val percentage: Int,
    val days: List<PDayJson>,
)
@Serializable
data class PHomeworkEntryJson(
    val id: Long, val subjectName: String, val assignedOn: String, val dueOn: String?, val body: String, val attachments: List<String>,
    val teacherName: String?, val edited: Boolean,
)
@Serializable data class PHomeworkJson(val studentId: Long, val className: String?, val from: String, val to: String, val today: String, val entries: List<PHomeworkEntryJson>)
@Serializable data class PInboxItemJson(val id: Long, val event: String, val eventKey: String, val body: String, val studentName: String?, val studentId: Long, val sentAt: String, val read: Boolean)
@Serializable
data class PConversationJson(
    val studentId: Long, val studentName: String, val className: String?, val teacherName: String?, val lastBody: String,
    val lastFromSchool: Boolean, val lastAt: String, val unread: Int,
)
@Serializable data class PInboxJson(val unread: Int, val items: List<PInboxItemJson>, val conversations: List<PConversationJson>)
@Serializable data class PThreadMessageJson(val id: Long, val body: String, val fromSchool: Boolean, val sentAt: String)
@Serializable
data class PThreadJson(
    val studentId: Long, val studentName: String, val canReply: Boolean, val messages: List<PThreadMessageJson>, val replyToId: Long?,
    val className: String?, val teacherName: String?,
)
@Serializable data class PReplyRequest(val body: String)
@Serializable data class PReplyJson(val id: Long, val sentAt: String)

/** The guardian a parent login belongs to (403 for a staff login). */
private fun Store.myGuardian(s: Session): Guardian = guardians.require(s.orgId, s.user.guardianId ?: forbidden("Parents only"))

/** The guardian's children, in the order they were linked. */
private fun Store.myChildren(g: Guardian): List<Student> =
    studentGuardians.of(g.orgId).filter { it.guardianId == g.id }.mapNotNull { students[it.studentId] }

/** One of the signed-in parent's children, by the path's id (404 for anyone else's child). */
private fun ApplicationCall.child(store: Store): Student {
    val id = idParam()
    return store.myChildren(store.myGuardian(session)).firstOrNull { it.id == id } ?: notFound()
}

private fun Store.childJson(st: Student): PChildJson {
    val c = currentClass(st.id)
    val roll = enrollments.of(st.orgId).lastOrNull { it.studentId == st.id && it.classId == c?.id }?.rollNo
    return PChildJson(
        st.id, st.person.fullName, st.admissionNo, c?.label, st.person.photoUrl, roll, campuses[st.campusId]?.name, st.person.dob,
        st.admissionDate,
        guardianLinks(st.id).mapNotNull { l -> guardians[l.guardianId]?.let { PGuardianJson(it.person.fullName, l.relation, it.person.phone, it.person.photoUrl) } },
    )
}

private fun Store.invoiceJsonFor(inv: FeeInvoice) = PInvoiceJson(
    inv.id, inv.invoiceNo, inv.periodLabel, inv.issuedOn, inv.dueOn, money(inv.total), statusOf(inv),
    inv.lines.map { PInvoiceItemJson(it.head, money(it.amount), money(it.discount), it.discountLabel) },
)

/** The class teacher of a child's class, the one a parent's replies reach. */
private fun Store.classTeacherName(studentId: Long): String? = currentClass(studentId)?.classTeacherId?.let { employees[it]?.person?.fullName }

/** The messages of a child's conversation: the school's direct messages and the parent's replies. */
private fun Store.conversation(st: Student): List<MsgRow> = messages.of(st.orgId).filter { it.studentId == st.id && (it.event == "DIRECT" || !it.outbound) }

/** A school message the parent has not read yet: in the app, or also (or only) as a text, sent or still waiting. */
private fun MsgRow.unreadByParent() = outbound && status in setOf("PENDING", "SENT", "DELIVERED")

fun Route.parentRoutes(store: Store) {
    get("parent/me") {
        val g = store.myGuardian(call.session)
        val org = store.organizations.require(g.orgId, g.orgId)
        val kids = store.myChildren(g)
        call.respond(
            PProfileJson(
                g.person.fullName, g.person.phone, org.phone, kids.map { store.childJson(it) }, org.name, org.logoUrl,
                kids.map { it.campusId }.distinct().singleOrNull()?.let { store.campuses[it]?.name },
            ),
        )
    }
    get("parent/children") { call.respond(store.myChildren(store.myGuardian(call.session)).map { store.childJson(it) }) }
    get("parent/children/{id}/fees") {
        val st = call.child(store)
        val balance = store.balanceOf(st.id)
        val live = store.liveInvoices(st.id)
        call.respond(
            PFeesJson(
                st.id, money(balance), balance.signum() < 0, live.maxByOrNull { it.issuedOn + "#" + it.id }?.let { store.invoiceJsonFor(it) },
                live.count { store.statusOf(it) != "PAID" },
            ),
        )
    }
    get("parent/children/{id}/statement") {
        val st = call.child(store)
        call.respond(store.ledger(st.id).map { PLedgerJson(it.entryType, it.amount, it.description, it.entryDate, it.runningBalance, it.reversesId, it.refType, it.refId) })
    }
    get("parent/children/{id}/invoices/{invoiceId}") {
        val st = call.child(store)
        val inv = store.feeInvoices.find(st.orgId, call.idParam("invoiceId"))?.takeIf { it.studentId == st.id } ?: notFound()
        call.respond(store.invoiceJsonFor(inv))
    }
    get("parent/children/{id}/receipts") {
        val st = call.child(store)
        call.respond(store.feePayments.of(st.orgId).filter { it.studentId == st.id }.map { PReceiptJson(it.id, it.receiptNo, money(it.amount), it.paidOn, it.mode) })
    }
    get("parent/children/{id}/attendance") {
        val st = call.child(store)
        val from = call.qStr("from")?.let { isoDate(it, "from") } ?: LocalDate.now().withDayOfMonth(1).toString()
        val to = call.qStr("to")?.let { isoDate(it, "to") } ?: today()
        val marks = store.studentMarks.of(st.orgId).filter { it.studentId == st.id && it.date in from..to }.sortedBy { it.date }
        fun n(status: String) = marks.count { it.status == status }
        val attended = n("PRESENT") + n("LATE") + n("HALF_DAY") / 2.0
        val percent = if (marks.isEmpty()) 0 else (attended * 100 / marks.size).toInt()
        call.respond(PAttendanceJson(st.id, from, to, n("PRESENT"), n("ABSENT"), n("LATE"), percent, marks.map { PDayJson(it.date, it.status, it.remark) }))
    }
    get("parent/children/{id}/homework") {
        val st = call.child(store)
        val c = store.currentClass(st.id)
        val to = call.qStr("to")?.let { isoDate(it, "to") } ?: today()
        val from = call.qStr("from")?.let { isoDate(it, "from") } ?: LocalDate.parse(to).minusDays(14).toString()
        val rows = store.homework.of(st.orgId).filter { it.classId == c?.id && it.assignedOn in from..to }.sortedByDescending { it.assignedOn }
        call.respond(
            PHomeworkJson(
                st.id, c?.label, from, to, today(),
                rows.map { h ->
                    val j = store.homeworkJson(h, null)
                    PHomeworkEntryJson(h.id, j.subjectName, h.assignedOn, h.dueOn, h.body, h.attachments, j.postedByName, h.edited)
                },
            ),
        )
    }
    get("parent/children/{id}/results") {
        val st = call.child(store)
        val sheets = store.exExams.of(st.orgId).mapNotNull { e ->
            val en = store.enrollmentOf(st.orgId, st.id, e.academicYear) ?: return@mapNotNull null
            val c = store.classes[en.classId] ?: return@mapNotNull null
            if (store.papersOf(e.id, c.id).isEmpty() || !store.isPublished(e.id, c.id)) null else store.sheetFor(e, st, c, en.rollNo).json
        }
        val en = store.enrollmentOf(st.orgId, st.id, defaultYear())
        call.respond(ExResultsJson(st.id, sheets, en != null && store.currentRun(en.classId, null, en.academicYear) != null))
    }
    get("parent/children/{id}/results/{examId}/print") {
        val st = call.child(store)
        val e = store.exExams.require(st.orgId, call.idParam("examId"))
        val en = store.enrollmentOf(st.orgId, st.id, e.academicYear) ?: notFound()
        val c = store.classes.require(st.orgId, en.classId)
        if (!store.isPublished(e.id, c.id)) notFound("Not published yet")
        call.respondText(sheetHtml(store.sheetFor(e, st, c, en.rollNo).json), ContentType.Text.Html)
    }
    get("parent/children/{id}/report-card") {
        val st = call.child(store)
        val (_, c, en) = store.studentContext(st.orgId, st.id, defaultYear())
        call.respond(store.cardFor(st.orgId, st, c, en, defaultYear()))
    }
    get("parent/children/{id}/report-card/print") {
        val st = call.child(store)
        val (_, c, en) = store.studentContext(st.orgId, st.id, defaultYear())
        call.respondText(cardHtml(store.cardFor(st.orgId, st, c, en, defaultYear())), ContentType.Text.Html)
    }

    // ── Inbox ──
    get("parent/inbox") {
        val g = store.myGuardian(call.session)
        val kids = store.myChildren(g)
        val notices = kids.flatMap { st ->
            store.messages.of(g.orgId).filter { it.studentId == st.id && it.outbound && it.event != "DIRECT" && it.channel == "APP" }
                .map { PInboxItemJson(it.id, eventLabels[it.event] ?: it.event, it.event, it.body, st.person.fullName, st.id, it.createdAt, it.status == "READ") }
        }.sortedByDescending { it.sentAt }
        val conversations = kids.mapNotNull { st ->
            val list = store.conversation(st).ifEmpty { return@mapNotNull null }
            val last = list.last()
            PConversationJson(
                st.id, st.person.fullName, store.currentClass(st.id)?.label, store.classTeacherName(st.id), last.body, last.outbound,
                last.createdAt, list.count { it.unreadByParent() },
            )
        }
        call.respond(PInboxJson(notices.count { !it.read } + conversations.sumOf { it.unread }, notices, conversations))
    }
    post("parent/inbox/{messageId}/read") {
        val g = store.myGuardian(call.session)
        val m = store.messages.require(g.orgId, call.idParam("messageId"))
        if (store.myChildren(g).none { it.id == m.studentId }) notFound()
        if (m.unreadByParent()) store.messages.put(m.copy(status = "READ"))
        call.respond(HttpStatusCode.NoContent)
    }
    get("parent/threads/{studentId}") {
        val g = store.myGuardian(call.session)
        val st = store.myChildren(g).firstOrNull { it.id == call.idParam("studentId") } ?: notFound()
        val list = store.tx {
            store.conversation(st).map { m -> if (m.unreadByParent()) store.messages.put(m.copy(status = "READ")) else m }
        }
        call.respond(
            PThreadJson(
                st.id, st.person.fullName, true, list.map { PThreadMessageJson(it.id, it.body, it.outbound, it.createdAt) },
                list.lastOrNull { it.outbound }?.id ?: list.lastOrNull()?.id, store.currentClass(st.id)?.label, store.classTeacherName(st.id),
            ),
        )
    }
    post("parent/inbox/{messageId}/reply") {
        val g = store.myGuardian(call.session)
        val m = store.messages.require(g.orgId, call.idParam("messageId"))
        val st = store.myChildren(g).firstOrNull { it.id == m.studentId } ?: notFound()
        val body = call.receive<PReplyRequest>().body.trim()
        if (body.isEmpty()) invalid("body", "Write your reply")
        val reply = store.messages.insert {
            MsgRow(it, g.orgId, st.campusId, st.id, "DIRECT", "REPLY", m.id, g.person.phone.orEmpty(), "DELIVERED", "APP", body, false, g.person.fullName, nowStamp(), readByStaff = false)
        }
        call.respond(PReplyJson(reply.id, reply.createdAt))
    }
    // Push tokens: the desktop has none to register; a phone's token is accepted and forgotten.
    post("parent/devices") {
        store.myGuardian(call.session)
        call.respond(HttpStatusCode.NoContent)
    }
    delete("parent/devices") {
        store.myGuardian(call.session)
        call.respond(HttpStatusCode.NoContent)
    }
}
