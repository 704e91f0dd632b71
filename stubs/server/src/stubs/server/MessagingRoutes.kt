// Stand-in for the school's REST server (not part of the product): messaging to parents — paired SMS
// phones, the WhatsApp channel, templates, announcements and the fixed sends (reminders, absentees,
// birthdays, receipts, invoices), the message log, opt-in and the per-student conversation threads.
// A message goes in the parent app when the parent has claimed a login, else it waits as an SMS
// (PENDING) until a paired phone picks it up.
package stubs.server

import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.patch
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import java.math.BigDecimal
import java.util.UUID
import kotlinx.serialization.Serializable

@Serializable
data class SmsPhoneRow(
    override val id: Long, override val orgId: Long, val campusId: Long, val label: String?, val devicePhone: String?,
    val dailyCap: Int = 100, val enabled: Boolean = true, val lastSeenAt: String? = null, val token: String,
) : Row

data class WaChannelRow(
    override val id: Long, override val orgId: Long, val campusId: Long, val enabled: Boolean, val phoneNumberId: String,
    val wabaId: String?, val displayPhone: String?, val accessToken: String?, val webhookSecret: String?, val verifiedAt: String?,
) : Row

@Serializable
data class MsgTemplateJson(
    val eventKey: String, val metaTemplateName: String? = null, val languageCode: String = "en", val enabled: Boolean = true,
    val channel: String = "WHATSAPP", val body: String? = null,
)

data class MsgTemplateRow(override val id: Long, override val orgId: Long, val campusId: Long, val t: MsgTemplateJson) : Row

/** One message of a student's conversation: sent by the school ([outbound]) or a parent's reply. */
data class MsgRow(
    override val id: Long, override val orgId: Long, val campusId: Long, val studentId: Long, val event: String,
    val refType: String, val refId: Long, val toPhone: String, val status: String, val channel: String, val body: String,
    val outbound: Boolean, val authorName: String?, val createdAt: String, val error: String? = null,
    val readByStaff: Boolean = true,
) : Row

@Serializable data class SmsPhoneJson(val id: Long, val label: String?, val devicePhone: String?, val dailyCap: Int, val enabled: Boolean, val lastSeenAt: String?, val sentToday: Int, val canBeWoken: Boolean = false)
@Serializable data class SmsPhonesJson(val campusId: Long, val devices: List<SmsPhoneJson>, val queued: Int, val remainingToday: Int)
@Serializable data class PairPhoneRequest(val label: String? = null, val devicePhone: String? = null, val dailyCap: Int = 100, val campusId: Long? = null)
@Serializable data class PairPhoneResponse(val device: SmsPhoneJson, val token: String)
@Serializable data class UpdatePhoneRequest(val label: String? = null, val devicePhone: String? = null, val dailyCap: Int? = null, val enabled: Boolean? = null)
@Serializable data class WaChannelJson(val campusId: Long, val enabled: Boolean, val phoneNumberId: String, val wabaId: String?, val displayPhone: String?, val hasToken: Boolean, val verifiedAt: String?, val hasWebhookSecret: Boolean)
@Serializable data class SaveWaChannel(val enabled: Boolean, val phoneNumberId: String, val wabaId: String? = null, val displayPhone: String? = null, val accessToken: String? = null, val webhookAppSecret: String? = null, val campusId: Long? = null)
@Serializable data class ChannelTestJson(val ok: Boolean, val detail: String)
@Serializable data class MsgTemplatesJson(val campusId: Long, val templates: List<MsgTemplateJson>)
@Serializable data class SaveMsgTemplates(val templates: List<MsgTemplateJson>, val campusId: Long? = null)
@Serializable data class MsgSummary(val queued: Int = 0, val sent: Int = 0, val failed: Int = 0, val skipped: Int = 0, val detail: String? = null, val channel: String = "SMS")
@Serializable data class NotifyInvoicesReq(val academicYear: String, val periodLabel: String, val campusId: Long? = null, val dryRun: Boolean = false)
@Serializable data class NotifyRemindersReq(val campusId: Long? = null, val dryRun: Boolean = false, val studentIds: List<Long> = emptyList(), val classId: Long? = null)
@Serializable data class NotifyAbsenteesReq(val date: String? = null, val classIds: List<Long> = emptyList(), val campusId: Long? = null, val dryRun: Boolean = false)
@Serializable data class NotifyBirthdaysReq(val date: String? = null, val campusId: Long? = null, val dryRun: Boolean = false)
@Serializable data class AnnounceReq(val audience: String, val body: String, val classIds: List<Long> = emptyList(), val studentId: Long? = null, val campusId: Long? = null, val dryRun: Boolean = false)
@Serializable data class DirectReq(val studentId: Long, val body: String, val alsoSms: Boolean = false, val campusId: Long? = null, val dryRun: Boolean = false)
@Serializable data class OptInReq(val optIn: Boolean, val channel: String? = null)
@Serializable data class OptInJson(val studentId: Long, val optIn: Boolean, val channel: String)
@Serializable data class OptInAllJson(val updated: Int, val channel: String)
@Serializable data class ThreadSummaryJson(val studentId: Long, val studentName: String, val className: String?, val photoUrl: String?, val guardianName: String?, val lastMessage: String, val lastAt: String, val lastFromSchool: Boolean, val unread: Int)
@Serializable data class ThreadsJson(val threads: List<ThreadSummaryJson>, val unreadTotal: Int, val scope: String)
@Serializable data class ThreadMsgJson(val id: Long, val body: String, val outbound: Boolean, val authorName: String?, val sentAt: String, val status: String, val channel: String, val error: String?)
@Serializable data class ThreadJson(val studentId: Long, val studentName: String, val className: String?, val photoUrl: String?, val guardianName: String?, val guardianPhone: String?, val appInstalled: Boolean, val smsRemainingToday: Int?, val messages: List<ThreadMsgJson>)
@Serializable data class BirthdayJson(val studentId: Long, val studentName: String, val photoUrl: String?, val className: String?, val guardianName: String?, val reachable: Boolean, val alreadySent: Boolean)
@Serializable data class BirthdaysJson(val date: String, val students: List<BirthdayJson>)
@Serializable data class UnreachableJson(val studentId: Long, val studentName: String, val className: String?, val guardianName: String?, val reason: String)
@Serializable data class AudienceJson(val totalStudents: Int, val reachable: Int, val optedOut: Int, val noPhone: Int, val needsAttention: List<UnreachableJson>)
@Serializable data class LogEntryJson(val id: Long, val eventKey: String, val eventLabel: String, val refType: String, val refId: Long, val toPhone: String, val status: String, val error: String?, val createdAt: String, val studentName: String?, val className: String?, val guardianName: String?, val message: String, val channel: String)
@Serializable data class CancelJson(val cancelled: Int, val detail: String? = null)
@Serializable data class RetryJson(val retried: Int, val sent: Int = 0, val failed: Int = 0, val detail: String? = null)

val Store.smsPhones get() = table<SmsPhoneRow>("smsPhones")
private val Store.waChannels get() = table<WaChannelRow>("waChannels")
private val Store.msgTemplates get() = table<MsgTemplateRow>("msgTemplates")
val Store.messages get() = table<MsgRow>("messages")

internal val eventLabels = mapOf(
    "INVOICE_DUE" to "Fee due", "PAYMENT_RECEIPT" to "Payment receipt", "OVERDUE_REMINDER" to "Fee reminder",
    "ANNOUNCEMENT" to "Announcement", "ABSENCE_ALERT" to "Absent alert", "BIRTHDAY" to "Birthday wish", "DIRECT" to "Message",
)

/** The guardian messages about a student go to: the primary one, else the first linked. */
fun Store.messageGuardian(studentId: Long): Guardian? {
    val links = guardianLinks(studentId)
    return (links.firstOrNull { it.isPrimary } ?: links.firstOrNull())?.let { guardians[it.guardianId] }
}

/** Has the guardian claimed a parent-app login? */
fun Store.hasParentApp(g: Guardian?): Boolean = g != null && users.of(g.orgId).any { it.guardianId == g.id && it.isActive }

private fun Store.parentPhone(st: Student, g: Guardian?): String = g?.person?.phone?.takeIf { it.isNotBlank() } ?: st.person.phone.orEmpty()

/** A campus's SMS phones, with what each sent today. */
private fun Store.phonesJson(orgId: Long, campusId: Long): SmsPhonesJson {
    val phones = smsPhones.of(orgId).filter { it.campusId == campusId }
    // Texts leave only when a paired phone's app picks them up, which no phone does here: none sent today.
    val json = phones.map { p -> SmsPhoneJson(p.id, p.label, p.devicePhone, p.dailyCap, p.enabled, p.lastSeenAt, 0) }
    val queued = messages.of(orgId).count { it.campusId == campusId && it.channel == "SMS" && it.status == "PENDING" }
    return SmsPhonesJson(campusId, json, queued, json.filter { it.enabled }.sumOf { (it.dailyCap - it.sentToday).coerceAtLeast(0) })
}

/** An SMS template's body for [event] with its {{n}} slots and {{school}} filled, else [fallback]. */
private fun Store.wording(orgId: Long, campusId: Long, event: String, fallback: String, vararg slots: String): String {
    val t = msgTemplates.of(orgId).firstOrNull { it.campusId == campusId && it.t.eventKey == event && it.t.channel == "SMS" && it.t.enabled }
    val body = t?.t?.body?.takeIf { it.isNotBlank() } ?: return fallback
    val school = organizations[orgId]?.name.orEmpty()
    return slots.foldIndexed(body.replace("{{school}}", school)) { i, text, v -> text.replace("{{${i + 1}}}", v) }
}

/**
 * Sends [text] (per student) about each of [students]: in the app when the parent has it, else as a
 * queued SMS to a parent who has not opted out (failed when there is no usable phone); anyone else is skipped.
 */
private fun Store.send(
    s: Session, students: List<Student>, event: String, dryRun: Boolean, refType: String = "STUDENT",
    refId: (Student) -> Long = { it.id }, text: (Student) -> String,
): MsgSummary = tx {
    var app = 0; var sms = 0; var failed = 0; var skipped = 0
    val author = s.user.email ?: "School"
    for (st in students) {
        val g = messageGuardian(st.id)
        val channel = when {
            hasParentApp(g) -> "APP"
            st.smsOptIn && (g?.smsOptIn ?: true) -> "SMS"
            else -> null
        }
        // A text needs a number of at least ten digits; without one it fails with its reason.
        val error = if (channel == "SMS" && parentPhone(st, g).count { it.isDigit() } < 10) "Invalid number or message (no usable phone number on record)" else null
        when {
            channel == null -> { skipped++; continue }
            error != null -> failed++
            channel == "APP" -> app++
            else -> sms++
        }
        if (!dryRun) {
            messages.insert {
                MsgRow(
                    it, s.orgId, st.campusId, st.id, event, refType, refId(st), parentPhone(st, g),
                    if (error != null) "FAILED" else if (channel == "APP") "SENT" else "PENDING", channel, text(st), true, author, nowStamp(), error,
                )
            }
        }
    }
    MsgSummary(queued = sms, sent = app, failed = failed, skipped = skipped, channel = if (sms > 0 || app == 0) "SMS" else "APP")
}

private fun msgCampus(s: Session, asked: Long?): Long? = asked ?: s.campusId

private fun Store.activeStudentsOf(orgId: Long, campusId: Long?): List<Student> =
    students.of(orgId).filter { it.status == "ACTIVE" && (campusId == null || it.campusId == campusId) }

private fun Store.logJson(m: MsgRow): LogEntryJson {
    val st = students[m.studentId]
    return LogEntryJson(
        m.id, m.event, eventLabels[m.event] ?: m.event, m.refType, m.refId, m.toPhone, m.status, m.error, m.createdAt,
        st?.person?.fullName, currentClass(m.studentId)?.label, messageGuardian(m.studentId)?.person?.fullName, m.body, m.channel,
    )
}

/** The students whose conversations [s] may read: the whole campus, or a teacher's own classes. */
private fun Store.threadStudents(s: Session, campusId: Long?): Pair<String, Set<Long>> {
    val all = students.of(s.orgId).filter { campusId == null || it.campusId == campusId }.map { it.id }
    if (s.can("MANAGE_MESSAGING") || s.can("SEND_ANNOUNCEMENTS")) return "CAMPUS" to all.toSet()
    val mine = classes.of(s.orgId).filter { c -> c.classTeacherId != null && c.classTeacherId == s.user.employeeId }
    return "MY_CLASSES" to mine.flatMap { classStudents(it) }.map { it.id }.toSet()
}

/** A student's conversation as the client reads it, oldest message first. */
fun Store.threadJson(st: Student): ThreadJson {
    val g = messageGuardian(st.id)
    val list = messages.of(st.orgId).filter { it.studentId == st.id }
    return ThreadJson(
        st.id, st.person.fullName, currentClass(st.id)?.label, st.person.photoUrl, g?.person?.fullName, parentPhone(st, g).ifBlank { null },
        hasParentApp(g), phonesJson(st.orgId, st.campusId).remainingToday.takeIf { smsPhones.of(st.orgId).any { it.campusId == st.campusId && it.enabled } },
        list.map { ThreadMsgJson(it.id, it.body, it.outbound, it.authorName, it.createdAt, it.status, it.channel, it.error) },
    )
}

fun Route.messagingRoutes(store: Store) {
    // ── SMS phones ──
    get("notifications/sms/devices") {
        val s = call.session
        call.respond(store.phonesJson(s.orgId, store.campusFor(s, call.qLong("campusId"))))
    }
    post("notifications/sms/devices") {
        val s = call.session
        val r = call.receive<PairPhoneRequest>()
        if (r.label.isNullOrBlank()) invalid("label", "Name the phone")
        val campus = store.campusFor(s, r.campusId)
        val row = store.smsPhones.insert { SmsPhoneRow(it, s.orgId, campus, r.label.trim(), r.devicePhone, r.dailyCap, token = UUID.randomUUID().toString()) }
        call.respond(PairPhoneResponse(store.phonesJson(s.orgId, campus).devices.first { it.id == row.id }, row.token))
    }
    patch("notifications/sms/devices/{deviceId}") {
        val s = call.session
        val r = call.receive<UpdatePhoneRequest>()
        val row = store.smsPhones.update(s.orgId, call.idParam("deviceId")) {
            it.copy(label = r.label ?: it.label, devicePhone = r.devicePhone ?: it.devicePhone, dailyCap = r.dailyCap ?: it.dailyCap, enabled = r.enabled ?: it.enabled)
        }
        call.respond(store.phonesJson(s.orgId, row.campusId).devices.first { it.id == row.id })
    }
    delete("notifications/sms/devices/{deviceId}") {
        val s = call.session
        val row = store.smsPhones.require(s.orgId, call.idParam("deviceId"))
        store.smsPhones.remove(row.id)
        call.respond(store.phonesJson(s.orgId, row.campusId))
    }

    // ── WhatsApp channel and templates ──
    fun WaChannelRow?.json(campusId: Long) = WaChannelJson(
        campusId, this?.enabled ?: false, this?.phoneNumberId.orEmpty(), this?.wabaId, this?.displayPhone,
        this?.accessToken != null, this?.verifiedAt, this?.webhookSecret != null,
    )
    get("notifications/whatsapp") {
        val s = call.session
        val campus = store.campusFor(s, call.qLong("campusId"))
        call.respond(store.waChannels.of(s.orgId).firstOrNull { it.campusId == campus }.json(campus))
    }
    put("notifications/whatsapp") {
        val s = call.session
        if (!s.can("MANAGE_MESSAGING")) forbidden()
        val r = call.receive<SaveWaChannel>()
        if (r.phoneNumberId.isBlank()) invalid("phoneNumberId", "Phone number ID is required")
        val campus = store.campusFor(s, r.campusId)
        val saved = store.tx {
            val old = store.waChannels.of(s.orgId).firstOrNull { it.campusId == campus }
            if (r.enabled && r.accessToken == null && old?.accessToken == null) invalid("accessToken", "Add an access token before enabling")
            val row = WaChannelRow(
                old?.id ?: store.nextId(), s.orgId, campus, r.enabled, r.phoneNumberId, r.wabaId, r.displayPhone,
                r.accessToken ?: old?.accessToken, r.webhookAppSecret ?: old?.webhookSecret, old?.verifiedAt,
            )
            store.waChannels.put(row)
        }
        call.respond(saved.json(campus))
    }
    post("notifications/whatsapp/test") {
        val s = call.session
        val campus = store.campusFor(s, call.qLong("campusId"))
        val ch = store.waChannels.of(s.orgId).firstOrNull { it.campusId == campus }
        val ok = ch != null && ch.enabled && ch.accessToken != null && ch.phoneNumberId.isNotBlank()
        if (ok) store.waChannels.put(ch!!.copy(verifiedAt = nowStamp()))
        call.respond(ChannelTestJson(ok, if (ok) "Connected to ${ch!!.displayPhone ?: ch.phoneNumberId}" else "Turn the channel on and add its access token first"))
    }
    get("notifications/templates") {
        val s = call.session
        val campus = store.campusFor(s, call.qLong("campusId"))
        call.respond(MsgTemplatesJson(campus, store.msgTemplates.of(s.orgId).filter { it.campusId == campus }.map { it.t }))
    }
    put("notifications/templates") {
        val s = call.session
        if (!s.can("MANAGE_MESSAGING")) forbidden()
        val r = call.receive<SaveMsgTemplates>()
        val campus = store.campusFor(s, r.campusId)
        r.templates.forEach { t -> if (t.eventKey !in eventLabels) invalid("templates", "Unknown event ${t.eventKey}") }
        store.tx {
            for (t in r.templates) {
                val old = store.msgTemplates.of(s.orgId).firstOrNull { it.campusId == campus && it.t.eventKey == t.eventKey && it.t.channel == t.channel }
                store.msgTemplates.put(MsgTemplateRow(old?.id ?: store.nextId(), s.orgId, campus, t))
            }
        }
        call.respond(MsgTemplatesJson(campus, store.msgTemplates.of(s.orgId).filter { it.campusId == campus }.map { it.t }))
    }

    // ── Sends ──
    post("notifications/announce") {
        val s = call.session
        if (!s.can("SEND_ANNOUNCEMENTS") && !s.can("MESSAGE_PARENTS")) forbidden()
        val r = call.receive<AnnounceReq>()
        if (r.body.isBlank()) invalid("body", "Write the message")
        val campus = msgCampus(s, r.campusId)
        val everyone = store.activeStudentsOf(s.orgId, campus)
        val to = when (r.audience) {
            "ALL" -> everyone
            "CLASSES" -> {
                if (r.classIds.isEmpty()) invalid("classIds", "Pick a class")
                r.classIds.flatMap { store.classStudents(store.classes.require(s.orgId, it)) }.distinctBy { it.id }
            }
            "DEFAULTERS" -> everyone.filter { store.balanceOf(it.id).signum() > 0 }
            "STUDENT" -> listOf(store.students.require(s.orgId, r.studentId ?: invalid("studentId", "Pick a student")))
            else -> invalid("audience", "Unknown audience")
        }
        val school = store.organizations[s.orgId]?.name.orEmpty()
        call.respond(store.send(s, to, "ANNOUNCEMENT", r.dryRun) { st ->
            store.wording(s.orgId, st.campusId, "ANNOUNCEMENT", r.body.trim(), school, r.body.trim())
        })
    }
    post("notifications/reminders") {
        val s = call.session
        val r = call.receive<NotifyRemindersReq>()
        val due = store.activeStudentsOf(s.orgId, msgCampus(s, r.campusId)).filter { st ->
            store.balanceOf(st.id).signum() > 0 && (r.studentIds.isEmpty() || st.id in r.studentIds) &&
                (r.classId == null || store.currentClass(st.id)?.id == r.classId)
        }
        call.respond(store.send(s, due, "OVERDUE_REMINDER", r.dryRun) { st ->
            val amount = money(store.balanceOf(st.id))
            store.wording(s.orgId, st.campusId, "OVERDUE_REMINDER", "Reminder: Rs $amount is outstanding for ${st.person.fullName}.", st.person.fullName, amount)
        })
    }
    post("notifications/absentees") {
        val s = call.session
        val r = call.receive<NotifyAbsenteesReq>()
        val date = r.date?.let { isoDate(it) } ?: today()
        val marks = store.studentMarks.of(s.orgId).filter { it.date == date && it.status == "ABSENT" && (r.classIds.isEmpty() || it.classId in r.classIds) }
        val campus = msgCampus(s, r.campusId)
        val absent = marks.mapNotNull { store.students[it.studentId] }.filter { campus == null || it.campusId == campus }.distinctBy { it.id }
        call.respond(store.send(s, absent, "ABSENCE_ALERT", r.dryRun) { st ->
            store.wording(s.orgId, st.campusId, "ABSENCE_ALERT", "${st.person.fullName} was marked absent on $date.", st.person.fullName, date)
        })
    }
    fun Store.birthdays(s: Session, date: String, campus: Long?): List<Pair<Student, BirthdayJson>> =
        activeStudentsOf(s.orgId, campus).filter { it.person.dob?.drop(5) == date.drop(5) }.map { st ->
            val g = messageGuardian(st.id)
            val reachable = hasParentApp(g) || (parentPhone(st, g).isNotBlank() && st.smsOptIn)
            val sent = messages.of(s.orgId).any { it.studentId == st.id && it.event == "BIRTHDAY" && it.createdAt.startsWith(date) }
            st to BirthdayJson(st.id, st.person.fullName, st.person.photoUrl, currentClass(st.id)?.label, g?.person?.fullName, reachable, sent)
        }
    get("notifications/birthdays") {
        val s = call.session
        val date = call.qStr("date")?.let { isoDate(it) } ?: today()
        call.respond(BirthdaysJson(date, store.birthdays(s, date, call.qLong("campusId") ?: s.campusId).map { it.second }))
    }
    post("notifications/birthdays") {
        val s = call.session
        val r = call.receive<NotifyBirthdaysReq>()
        val date = r.date?.let { isoDate(it) } ?: today()
        val school = store.organizations[s.orgId]?.name.orEmpty()
        val due = store.birthdays(s, date, msgCampus(s, r.campusId)).filter { it.second.reachable && !it.second.alreadySent }.map { it.first }
        call.respond(store.send(s, due, "BIRTHDAY", r.dryRun) { st ->
            store.wording(s.orgId, st.campusId, "BIRTHDAY", "Wishing ${st.person.firstName} a very happy birthday! - $school", st.person.firstName, school)
        })
    }
    post("notifications/invoices") {
        val s = call.session
        val r = call.receive<NotifyInvoicesReq>()
        val invoices = store.feeInvoices.of(s.orgId).filter { !it.voided && it.academicYear == r.academicYear && it.periodLabel == r.periodLabel }
        val byStudent = invoices.groupBy { it.studentId }
        val to = byStudent.keys.mapNotNull { store.students[it] }
        call.respond(store.send(s, to, "INVOICE_DUE", r.dryRun, "INVOICE", { byStudent.getValue(it.id).first().id }) { st ->
            val inv = byStudent.getValue(st.id).first()
            val amount = money(inv.total)
            store.wording(s.orgId, st.campusId, "INVOICE_DUE", "Fees of Rs $amount for ${st.person.fullName} are due by ${inv.dueOn ?: inv.issuedOn}.", st.person.fullName, amount, inv.dueOn ?: inv.issuedOn)
        })
    }
    fun Store.receiptText(p: FeePayment, st: Student) =
        wording(p.orgId, st.campusId, "PAYMENT_RECEIPT", "Received Rs ${money(p.amount)} for ${st.person.fullName}. Receipt ${p.receiptNo}.",
            st.person.fullName, money(p.amount), p.receiptNo, money(balanceOf(st.id)), p.paidOn)
    post("notifications/receipts/{paymentId}") {
        val s = call.session
        val p = store.feePayments.require(s.orgId, call.idParam("paymentId"))
        val st = store.students.require(s.orgId, p.studentId)
        call.respond(store.send(s, listOf(st), "PAYMENT_RECEIPT", false, "PAYMENT", { p.id }) { store.receiptText(p, it) })
    }
    post("notifications/family-receipts/{paymentGroupId}") {
        val s = call.session
        val groupId = call.idParam("paymentGroupId")
        val payments = store.feePayments.of(s.orgId).filter { it.groupId == groupId }.ifEmpty { notFound() }
        val summaries = payments.map { p -> store.send(s, listOf(store.students.require(s.orgId, p.studentId)), "PAYMENT_RECEIPT", false, "PAYMENT", { p.id }) { store.receiptText(p, it) } }
        call.respond(MsgSummary(summaries.sumOf { it.queued }, summaries.sumOf { it.sent }, summaries.sumOf { it.failed }, summaries.sumOf { it.skipped }))
    }
    post("notifications/direct") {
        val s = call.session
        val r = call.receive<DirectReq>()
        if (r.body.isBlank()) invalid("body", "Write the message")
        val st = store.students.require(s.orgId, r.studentId)
        val g = store.messageGuardian(st.id)
        if (!store.hasParentApp(g) && !r.alsoSms) {
            call.respond(MsgSummary(skipped = 1, detail = "This parent has no app; tick SMS to text them"))
            return@post
        }
        call.respond(store.send(s, listOf(st), "DIRECT", r.dryRun) { r.body.trim() })
    }
    post("notifications/sweep-unread") {
        val s = call.session
        val campus = call.qLong("campusId") ?: s.campusId
        val moved = store.tx {
            store.messages.of(s.orgId).filter { it.outbound && it.channel == "APP" && it.status == "SENT" && (campus == null || it.campusId == campus) }
                .filter { m -> store.students[m.studentId]?.let { store.parentPhone(it, store.messageGuardian(it.id)).isNotBlank() } == true }
                .onEach { m -> store.messages.insert { m.copy(id = it, channel = "SMS", status = "PENDING", createdAt = nowStamp()) } }.size
        }
        call.respond(MsgSummary(queued = moved))
    }

    // ── Opt-in and reach ──
    put("notifications/opt-in/{studentId}") {
        val s = call.session
        val r = call.receive<OptInReq>()
        val channel = r.channel ?: "SMS"
        val st = store.students.update(s.orgId, call.idParam("studentId")) { it.copy(smsOptIn = if (channel == "SMS") r.optIn else it.smsOptIn) }
        if (channel == "WHATSAPP") store.messageGuardian(st.id)?.let { g -> store.guardians.put(g.copy(whatsappOptIn = r.optIn)) }
        call.respond(OptInJson(st.id, r.optIn, channel))
    }
    post("notifications/opt-in/all") {
        val s = call.session
        val channel = call.qStr("channel") ?: "SMS"
        val n = store.tx {
            store.activeStudentsOf(s.orgId, call.qLong("campusId") ?: s.campusId).count { st ->
                if (channel == "WHATSAPP") {
                    val g = store.messageGuardian(st.id)?.takeIf { !it.whatsappOptIn } ?: return@count false
                    store.guardians.put(g.copy(whatsappOptIn = true)); true
                } else if (!st.smsOptIn) { store.students.put(st.copy(smsOptIn = true)); true } else false
            }
        }
        call.respond(OptInAllJson(n, channel))
    }
    get("notifications/audience") {
        val s = call.session
        val all = store.activeStudentsOf(s.orgId, call.qLong("campusId") ?: s.campusId)
        val problems = all.mapNotNull { st ->
            val g = store.messageGuardian(st.id)
            val reason = when {
                store.hasParentApp(g) -> null
                g == null && st.person.phone.isNullOrBlank() -> "NO_GUARDIAN"
                store.parentPhone(st, g).isBlank() -> "NO_PHONE"
                !st.smsOptIn -> "OPTED_OUT"
                else -> null
            } ?: return@mapNotNull null
            UnreachableJson(st.id, st.person.fullName, store.currentClass(st.id)?.label, g?.person?.fullName, reason)
        }
        call.respond(AudienceJson(all.size, all.size - problems.size, problems.count { it.reason == "OPTED_OUT" }, problems.count { it.reason != "OPTED_OUT" }, problems))
    }

    // ── Log ──
    get("notifications/log") {
        val s = call.session
        val campus = call.qLong("campusId")
        val rows = store.messages.of(s.orgId).filter { m ->
            m.outbound && (campus == null || m.campusId == campus) &&
                (call.qStr("event")?.let { it == m.event } ?: true) && (call.qStr("status")?.let { it == m.status } ?: true)
        }.reversed()
        call.respond(call.paged(rows.map { store.logJson(it) }))
    }
    fun Store.setStatus(s: Session, from: String, to: String, pick: (MsgRow) -> Boolean): Int = tx {
        messages.of(s.orgId).filter { it.outbound && it.status == from && pick(it) }.onEach { messages.put(it.copy(status = to, error = null)) }.size
    }
    post("notifications/log/cancel-pending") {
        val s = call.session
        val campus = call.qLong("campusId")
        val n = store.setStatus(s, "PENDING", "CANCELLED") { campus == null || it.campusId == campus }
        call.respond(CancelJson(n, "$n message(s) cancelled"))
    }
    post("notifications/log/retry-failed") {
        val s = call.session
        val campus = call.qLong("campusId")
        val n = store.setStatus(s, "FAILED", "PENDING") { campus == null || it.campusId == campus }
        call.respond(RetryJson(n, detail = "$n message(s) back in the queue"))
    }
    post("notifications/log/{logId}/cancel") {
        val s = call.session
        val m = store.messages.require(s.orgId, call.idParam("logId"))
        if (m.status != "PENDING") conflict("Only a waiting message can be cancelled")
        store.messages.put(m.copy(status = "CANCELLED"))
        call.respond(CancelJson(1, "Message cancelled"))
    }
    post("notifications/log/{logId}/retry") {
        val s = call.session
        val m = store.messages.require(s.orgId, call.idParam("logId"))
        if (m.status != "FAILED") conflict("Only a failed message can be retried")
        store.messages.put(m.copy(status = "PENDING", error = null))
        call.respond(RetryJson(1, detail = "Back in the queue"))
    }

    // ── Conversations ──
    get("notifications/threads") {
        val s = call.session
        val (scope, ids) = store.threadStudents(s, call.qLong("campusId"))
        val threads = store.messages.of(s.orgId).filter { it.studentId in ids }.groupBy { it.studentId }.mapNotNull { (sid, list) ->
            val st = store.students[sid] ?: return@mapNotNull null
            val last = list.last()
            ThreadSummaryJson(
                sid, st.person.fullName, store.currentClass(sid)?.label, st.person.photoUrl, store.messageGuardian(sid)?.person?.fullName,
                last.body, last.createdAt, last.outbound, list.count { !it.outbound && !it.readByStaff },
            )
        }.sortedByDescending { it.lastAt }
        val limited = call.qInt("limit")?.let { threads.take(it) } ?: threads
        call.respond(ThreadsJson(limited, threads.sumOf { it.unread }, scope))
    }
    get("notifications/threads/{studentId}") {
        val s = call.session
        val st = store.students.require(s.orgId, call.idParam("studentId"))
        if (st.id !in store.threadStudents(s, null).second) forbidden("Not one of your students")
        store.tx { store.messages.of(s.orgId).filter { it.studentId == st.id && !it.readByStaff }.forEach { store.messages.put(it.copy(readByStaff = true)) } }
        call.respond(store.threadJson(st))
    }
}
