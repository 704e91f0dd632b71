// Stand-in for the school's REST server (not part of the product): certificates (types, preview,
// numbered issue with a dues gate, register, cancel, reissue as duplicate, HTML document) and
// printable ID cards.
package stubs.server

import io.ktor.http.ContentType
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import java.math.BigDecimal
import kotlinx.serialization.Serializable

@Serializable
data class CertTypeJson(
    val type: String,
    val label: String,
    val subject: String,
    val enabled: Boolean = true,
    val purposeRequired: Boolean = false,
    val duesGated: Boolean = false,
    val reasonForLeavingRequired: Boolean = false,
    val conductRequired: Boolean = false,
    val lastWorkingDayRequired: Boolean = false,
)

@Serializable
data class IssueCertRequest(
    val type: String,
    val studentId: Long? = null,
    val employeeId: Long? = null,
    val campusId: Long? = null,
    val purpose: String? = null,
    val conductRemarks: String? = null,
    val reasonForLeaving: String? = null,
    val qualifiedForPromotion: Boolean? = null,
    val duesOverrideReason: String? = null,
    val lastWorkingDay: String? = null,
)

@Serializable data class CertReason(val reason: String? = null)
@Serializable data class CertOrgJson(val name: String, val affiliationNo: String? = null)
@Serializable data class CertFieldJson(val label: String, val value: String)

@Serializable
data class CertSnapshotJson(
    val certificateNo: String,
    val certificateType: String,
    val typeLabel: String,
    val issuedOn: String,
    val academicYear: String,
    val purpose: String? = null,
    val org: CertOrgJson,
    val subjectName: String,
    val subjectPhotoUrl: String? = null,
    val body: String,
    val fields: List<CertFieldJson> = emptyList(),
    val conductRemarks: String? = null,
    val signatory: String = "Principal",
    val duplicate: Boolean = false,
)

@Serializable
data class CertPreviewJson(val certificateNoPreview: String, val snapshot: CertSnapshotJson, val html: String, val duesBalance: String? = null, val duesBlocked: Boolean = false)

/** A stored certificate, sent as the client's CertificateDto. */
@Serializable
data class CertRow(
    override val id: Long,
    override val orgId: Long,
    val campusId: Long,
    val certificateNo: String,
    val type: String,
    val typeLabel: String,
    val personId: Long,
    val studentId: Long? = null,
    val employeeId: Long? = null,
    val subjectName: String,
    val academicYear: String,
    val issuedOn: String,
    val purpose: String? = null,
    val duesBalanceAtIssue: String? = null,
    val duesOverrideReason: String? = null,
    val reissueOfId: Long? = null,
    val cancelledAt: String? = null,
    val cancelReason: String? = null,
    val isCancelled: Boolean = false,
    val snapshot: CertSnapshotJson,
    val idempotencyKey: String? = null,
) : Row

@Serializable data class BatchCardsRequest(val ids: List<Long>, val sides: String = "front", val cutGuides: Boolean = true, val campusId: Long? = null)

private val certTypes = listOf(
    CertTypeJson("BONAFIDE", "Bonafide Certificate", "STUDENT", purposeRequired = true),
    CertTypeJson("TRANSFER", "Transfer Certificate", "STUDENT", duesGated = true, reasonForLeavingRequired = true, conductRequired = true),
    CertTypeJson("CHARACTER", "Character Certificate", "STUDENT", conductRequired = true),
    CertTypeJson("EXPERIENCE", "Experience Certificate", "EMPLOYEE", lastWorkingDayRequired = true),
    CertTypeJson("RELIEVING", "Relieving Letter", "EMPLOYEE", lastWorkingDayRequired = true),
)

private val Store.certificates get() = table<CertRow>("certificates")


/** The next number of a type in this school and year: "TC/2026-27/0001". */
private fun Store.nextCertNo(orgId: Long, type: String, year: String): String {
    val prefix = "${type.first()}C/$year/"
    val n = certificates.of(orgId).count { it.certificateNo.startsWith(prefix) }
    return prefix + "%04d".format(n + 1)
}

/** The certificate a request describes (number not yet taken) and its dues position. */
private class CertDraft(val type: CertTypeJson, val row: CertRow, val dues: BigDecimal)

private fun Store.certDraft(s: Session, r: IssueCertRequest): CertDraft {
    val type = certTypes.firstOrNull { it.type == r.type } ?: invalid("type", "Unknown certificate type")
    fun need(flag: Boolean, value: String?, field: String, message: String) { if (flag && value.isNullOrBlank()) invalid(field, message) }
    need(type.purposeRequired, r.purpose, "purpose", "A purpose is required")
    need(type.reasonForLeavingRequired, r.reasonForLeaving, "reasonForLeaving", "A reason for leaving is required")
    need(type.conductRequired, r.conductRemarks, "conductRemarks", "Conduct remarks are required")
    need(type.lastWorkingDayRequired, r.lastWorkingDay, "lastWorkingDay", "The last working day is required")
    val org = organizations.require(s.orgId, s.orgId)
    val year = defaultYear()
    val fields = mutableListOf<CertFieldJson>()
    val row: CertRow
    if (type.subject == "STUDENT") {
        val st = students.require(s.orgId, r.studentId ?: invalid("studentId", "Choose a student"))
        fields += CertFieldJson("Admission no", st.shownNo)
        currentClass(st.id)?.let { fields += CertFieldJson("Class", it.label) }
        st.person.dob?.let { fields += CertFieldJson("Date of birth", it) }
        r.reasonForLeaving?.takeIf { it.isNotBlank() }?.let { fields += CertFieldJson("Reason for leaving", it) }
        r.qualifiedForPromotion?.let { fields += CertFieldJson("Qualified for promotion", if (it) "Yes" else "No") }
        row = certRow(s, type, st.campusId, st.id, st.id, null, st.person.fullName, st.person.photoUrl, year, r, org, fields)
    } else {
        val e = employees.require(s.orgId, r.employeeId ?: invalid("employeeId", "Choose a staff member"))
        fields += CertFieldJson("Employee no", e.employeeNo)
        fields += CertFieldJson("Designation", e.designation)
        e.joiningDate?.let { fields += CertFieldJson("Joined on", it) }
        r.lastWorkingDay?.takeIf { it.isNotBlank() }?.let { fields += CertFieldJson("Last working day", it) }
        row = certRow(s, type, e.campusId, e.id, null, e.id, e.person.fullName, e.person.photoUrl, year, r, org, fields)
    }
    val dues = if (type.duesGated && row.studentId != null) balanceOf(row.studentId) else BigDecimal.ZERO
    return CertDraft(type, row, dues)
}

private fun Store.certRow(
    s: Session, type: CertTypeJson, campusId: Long, personId: Long, studentId: Long?, employeeId: Long?, name: String,
    photoUrl: String?, year: String, r: IssueCertRequest, org: Org, fields: List<CertFieldJson>,
): CertRow {
    val no = nextCertNo(s.orgId, type.type, year)
    val body = "This is to certify that $name " + when (type.type) {
        "BONAFIDE" -> "is a bonafide student of ${org.name}."
        "TRANSFER" -> "has left ${org.name}."
        "CHARACTER" -> "studied at ${org.name}."
        else -> "worked at ${org.name}."
    }
    val snapshot = CertSnapshotJson(
        no, type.type, type.label, today(), year, r.purpose?.takeIf { it.isNotBlank() }, CertOrgJson(org.name, org.affiliationNo),
        name, photoUrl, body, fields, r.conductRemarks?.takeIf { it.isNotBlank() },
    )
    return CertRow(
        0, s.orgId, campusId, no, type.type, type.label, personId, studentId, employeeId, name, year, today(),
        snapshot.purpose, duesOverrideReason = r.duesOverrideReason?.takeIf { it.isNotBlank() }, snapshot = snapshot,
    )
}

private fun certHtml(c: CertRow): String = htmlPage(
    c.snapshot.typeLabel + if (c.snapshot.duplicate) " (DUPLICATE)" else "",
    listOf("Certificate no" to c.certificateNo, "Issued on" to c.issuedOn, "Issued to" to c.subjectName, "" to c.snapshot.body) +
        c.snapshot.fields.map { it.label to it.value } +
        listOfNotNull(c.snapshot.org.affiliationNo?.takeIf { it.isNotBlank() }?.let { "Affiliation no" to it },
            c.purpose?.let { "Purpose" to it }, c.snapshot.conductRemarks?.let { "Conduct" to it }, c.cancelReason?.let { "Cancelled" to it }),
)

private fun Session.needCertificates() { if (!can("ISSUE_CERTIFICATES") && !can("MANAGE_CERTIFICATES")) forbidden() }

/** A sheet of ID cards, one block per person. */
private fun idCardsHtml(title: String, cards: List<List<Pair<String, String?>>>, sides: String, cutGuides: Boolean): String =
    "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>$title</title></head><body>" +
        cards.joinToString("") { lines ->
            "<div class=\"card\" style=\"${if (cutGuides) "border:1px dashed #888;" else ""}\">" +
                lines.joinToString("") { (k, v) -> "<p><b>$k:</b> ${v.orEmpty().replace("<", "&lt;")}</p>" } +
                (if (sides == "both") "<p>If found, please return to the school.</p>" else "") + "</div>"
        } + "</body></html>"

private fun Store.studentCard(s: Session, id: Long): List<Pair<String, String?>> {
    val st = students.require(s.orgId, id)
    return listOf("Name" to st.person.fullName, "Admission no" to st.shownNo, "Class" to currentClass(id)?.label, "Blood group" to st.person.bloodGroup)
}

private fun Store.employeeCard(s: Session, id: Long): List<Pair<String, String?>> {
    val e = employees.require(s.orgId, id)
    return listOf("Name" to e.person.fullName, "Employee no" to e.employeeNo, "Designation" to e.designation, "Phone" to e.person.phone)
}

fun Route.certificatesRoutes(store: Store) {
    get("certificates/types") { call.respond(certTypes) }
    post("certificates/preview") {
        call.session.needCertificates()
        val d = store.certDraft(call.session, call.receive())
        call.respond(CertPreviewJson(d.row.certificateNo, d.row.snapshot, certHtml(d.row), money(d.dues), d.dues.signum() > 0))
    }
    post("certificates") {
        val s = call.session
        if (!s.can("MANAGE_CERTIFICATES")) forbidden()
        val key = call.request.headers["Idempotency-Key"]
        val r = call.receive<IssueCertRequest>()
        val issued = store.tx {
            store.certificates.of(s.orgId).firstOrNull { key != null && it.idempotencyKey == key }?.let { return@tx it }
            val d = store.certDraft(s, r)
            if (d.dues.signum() > 0 && d.row.duesOverrideReason == null) conflict("Dues of ${money(d.dues)} are outstanding", "DUES_OUTSTANDING")
            store.certificates.insert { id -> d.row.copy(id = id, duesBalanceAtIssue = money(d.dues), idempotencyKey = key) }
        }
        call.respond(issued)
    }
    get("certificates") {
        val s = call.session
        val from = call.qStr("from")
        val to = call.qStr("to")
        val list = store.certificates.of(s.orgId).filter { c ->
            (call.qLong("studentId")?.let { it == c.studentId } ?: true) &&
                (call.qLong("employeeId")?.let { it == c.employeeId } ?: true) &&
                (call.qLong("personId")?.let { it == c.personId } ?: true) &&
                (call.qStr("type")?.let { it == c.type } ?: true) &&
                (from == null || c.issuedOn >= from) && (to == null || c.issuedOn <= to)
        }.reversed()
        call.respond(call.paged(list))
    }
    get("certificates/{id}") { call.respond(store.certificates.require(call.session.orgId, call.idParam())) }
    get("certificates/{id}/document") {
        call.respondText(certHtml(store.certificates.require(call.session.orgId, call.idParam())), ContentType.Text.Html)
    }
    post("certificates/{id}/cancel") {
        val s = call.session
        if (!s.can("MANAGE_CERTIFICATES")) forbidden()
        val reason = call.receive<CertReason>().reason?.trim()
        if (reason.isNullOrEmpty()) invalid("reason", "Say why it's being cancelled")
        val id = call.idParam()
        call.respond(store.certificates.update(s.orgId, id) {
            if (it.isCancelled) conflict("${it.certificateNo} is already cancelled")
            it.copy(isCancelled = true, cancelledAt = nowStamp(), cancelReason = reason)
        })
    }
    post("certificates/{id}/reissue") {
        val s = call.session
        if (!s.can("MANAGE_CERTIFICATES")) forbidden()
        val reason = call.receive<CertReason>().reason?.takeIf { it.isNotBlank() }
        val id = call.idParam()
        val copy = store.tx {
            val old = store.certificates.require(s.orgId, id)
            if (old.isCancelled) conflict("A cancelled certificate can't be reissued")
            val no = store.nextCertNo(s.orgId, old.type, old.academicYear)
            store.certificates.insert { newId ->
                old.copy(
                    id = newId, certificateNo = no, issuedOn = today(), reissueOfId = old.id, idempotencyKey = null,
                    purpose = reason ?: old.purpose, snapshot = old.snapshot.copy(certificateNo = no, issuedOn = today(), duplicate = true),
                )
            }
        }
        call.respond(copy)
    }

    get("idcards/students/{id}/print") {
        val sides = call.qStr("sides") ?: "front"
        call.respondText(idCardsHtml("ID card", listOf(store.studentCard(call.session, call.idParam())), sides, false), ContentType.Text.Html)
    }
    get("idcards/employees/{id}/print") {
        val sides = call.qStr("sides") ?: "front"
        call.respondText(idCardsHtml("ID card", listOf(store.employeeCard(call.session, call.idParam())), sides, false), ContentType.Text.Html)
    }
    post("idcards/students/print") {
        val r = call.receive<BatchCardsRequest>()
        if (r.ids.isEmpty()) invalid("ids", "Choose at least one student")
        call.respondText(idCardsHtml("ID cards", r.ids.map { store.studentCard(call.session, it) }, r.sides, r.cutGuides), ContentType.Text.Html)
    }
    post("idcards/employees/print") {
        val r = call.receive<BatchCardsRequest>()
        if (r.ids.isEmpty()) invalid("ids", "Choose at least one staff member")
        call.respondText(idCardsHtml("ID cards", r.ids.map { store.employeeCard(call.session, it) }, r.sides, r.cutGuides), ContentType.Text.Html)
    }
}
