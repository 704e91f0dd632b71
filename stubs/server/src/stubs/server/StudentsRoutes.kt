// Stand-in for the school's REST server (not part of the product): students (admission, details,
// list with filters and paging, guardians, enrollments, documents, photo, leaving, admission letter).
package stubs.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.http.ContentType
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import java.math.BigDecimal
import kotlinx.serialization.Serializable

@Serializable
data class GuardianInput(
    val person: Person,
    val occupation: String? = null,
    val education: String? = null,
    val profession: String? = null,
    val income: String? = null,
    val relation: String,
    val isPrimary: Boolean = false,
    val whatsappOptIn: Boolean = false,
    val guardianId: Long? = null,
)

@Serializable data class EnrollmentInput(val classId: Long, val academicYear: String, val rollNo: String? = null)
@Serializable data class DocumentInput(val docType: String, val fileUrl: String, val fileName: String? = null)

@Serializable
data class StudentRequest(
    val person: Person,
    val registrationNo: String? = null,
    val campusId: Long? = null,
    val status: String? = null,
    val guardians: List<GuardianInput> = emptyList(),
    val enrollment: EnrollmentInput? = null,
    val admissionDate: String? = null,
    val isOrphan: Boolean = false,
    val previousSchool: String? = null,
    val previousRollNo: String? = null,
    val disability: String? = null,
    val notes: String? = null,
    val concessionPercent: String? = null,
    val documents: List<DocumentInput> = emptyList(),
    val billAdmissionFees: Boolean = true,
)

@Serializable data class StudentCreated(val id: Long, val admissionNo: String)
@Serializable data class LinkGuardianRequest(val guardianId: Long, val relation: String = "GUARDIAN", val isPrimary: Boolean = false)
@Serializable data class DocumentRequest(val fileUrl: String, val fileName: String? = null)
@Serializable data class PhotoRequest(val photoUrl: String)
@Serializable data class MarkLeftRequest(val status: String = "TRANSFERRED", val closeEnrollment: Boolean = true)
@Serializable data class MarkLeftResponse(val studentId: Long, val status: String, val withdrawnEnrollmentId: Long? = null)
@Serializable data class GuardianSearchItem(val id: Long, val name: String, val phone: String? = null, val childCount: Long)

@Serializable
data class StudentSummary(
    val id: Long,
    val campusId: Long,
    val admissionNo: String,
    val registrationNo: String? = null,
    val status: String,
    val currentBalance: String,
    val firstName: String,
    val lastName: String? = null,
    val phone: String? = null,
    val photoUrl: String? = null,
    val className: String? = null,
    val classSection: String? = null,
    val admissionDate: String? = null,
    val hasSiblings: Boolean,
    val familyGuardianId: Long? = null,
)

@Serializable
data class GuardianAppStatus(val hasLogin: Boolean, val hasDevice: Boolean = false, val signedUpAt: String? = null, val pendingCodeExpiresAt: String? = null)

@Serializable
data class GuardianJson(
    val id: Long,
    val person: Person,
    val occupation: String? = null,
    val education: String? = null,
    val profession: String? = null,
    val income: String? = null,
    val relation: String,
    val isPrimary: Boolean,
    val whatsappOptIn: Boolean,
    val smsOptIn: Boolean,
    val parentApp: GuardianAppStatus,
)

@Serializable
data class SiblingSummary(val id: Long, val name: String, val admissionNo: String, val className: String? = null, val currentBalance: String)

@Serializable
data class StudentDetail(
    val id: Long,
    val campusId: Long,
    val admissionNo: String,
    val registrationNo: String? = null,
    val status: String,
    val currentBalance: String,
    val person: Person,
    val guardians: List<GuardianJson>,
    val enrollments: List<Enrollment>,
    val admissionDate: String? = null,
    val isOrphan: Boolean,
    val previousSchool: String? = null,
    val previousRollNo: String? = null,
    val disability: String? = null,
    val notes: String? = null,
    val concessionPercent: String? = null,
    val smsOptIn: Boolean,
    val documents: List<StudentDocument>,
    val siblings: List<SiblingSummary>,
    val familyGuardianId: Long? = null,
    val familyChildCount: Int,
    val canEditDocuments: Boolean,
)

/** The student's current class: its latest active enrollment. */
fun Store.currentClass(studentId: Long): SchoolClass? =
    enrollments.all().lastOrNull { it.studentId == studentId && it.status == "ACTIVE" }?.let { classes[it.classId] }

fun Store.guardianLinks(studentId: Long): List<StudentGuardian> = studentGuardians.all().filter { it.studentId == studentId }

/** The family's guardian: the primary one, else the first linked. */
private fun Store.familyGuardianId(studentId: Long): Long? =
    guardianLinks(studentId).let { links -> (links.firstOrNull { it.isPrimary } ?: links.firstOrNull())?.guardianId }

private fun Store.siblings(studentId: Long): List<Student> {
    val guardianIds = guardianLinks(studentId).map { it.guardianId }.toSet()
    return studentGuardians.all().filter { it.guardianId in guardianIds && it.studentId != studentId }
        .map { it.studentId }.distinct().mapNotNull { students[it] }
}

fun Store.studentSummary(st: Student): StudentSummary {
    val c = currentClass(st.id)
    return StudentSummary(
        st.id, st.campusId, st.admissionNo, st.registrationNo, st.status, money(balanceOf(st.id)), st.person.firstName,
        st.person.lastName, st.person.phone, st.person.photoUrl, c?.name, c?.section, st.admissionDate,
        siblings(st.id).isNotEmpty(), familyGuardianId(st.id),
    )
}

private fun Store.guardianJson(link: StudentGuardian): GuardianJson? {
    val g = guardians[link.guardianId] ?: return null
    val login = users.all().firstOrNull { it.guardianId == g.id }
    val pending = claimCodes.values.firstOrNull { it.guardianId == g.id }?.expiresAt
    return GuardianJson(
        g.id, g.person, g.occupation, g.education, g.profession, g.income, link.relation, link.isPrimary,
        g.whatsappOptIn, g.smsOptIn, GuardianAppStatus(login != null, signedUpAt = login?.lastLoginAt, pendingCodeExpiresAt = pending),
    )
}

fun Store.studentDetail(st: Student, session: Session): StudentDetail {
    val family = familyGuardianId(st.id)
    return StudentDetail(
        st.id, st.campusId, st.admissionNo, st.registrationNo, st.status, money(balanceOf(st.id)), st.person,
        guardianLinks(st.id).mapNotNull { guardianJson(it) }, enrollments.all().filter { it.studentId == st.id },
        st.admissionDate, st.isOrphan, st.previousSchool, st.previousRollNo, st.disability, st.notes, st.concessionPercent,
        st.smsOptIn, documents.all().filter { it.studentId == st.id },
        siblings(st.id).map { SiblingSummary(it.id, it.person.fullName, it.admissionNo, currentClass(it.id)?.label, money(balanceOf(it.id))) },
        family, family?.let { g -> studentGuardians.all().count { it.guardianId == g } } ?: 0,
        session.can("UPDATE_STUDENT_DOCUMENTS"),
    )
}

/** Checks a request before anything is written. */
private fun Store.check(orgId: Long, r: StudentRequest) {
    if (r.person.firstName.isBlank()) invalid("firstName", "Enter the student's first name")
    r.guardians.forEach { g ->
        if (g.person.firstName.isBlank()) invalid("guardians", "Enter each guardian's name")
        g.guardianId?.let { guardians.find(orgId, it) ?: invalid("guardians", "Unknown guardian") }
    }
    r.enrollment?.let { classes.find(orgId, it.classId) ?: invalid("classId", "Choose a class of this school") }
}

/** Replaces the student's guardians with [inputs]: known ones by guardianId, new ones created. */
private fun Store.setGuardians(orgId: Long, studentId: Long, inputs: List<GuardianInput>) {
    guardianLinks(studentId).forEach { studentGuardians.remove(it.id) }
    inputs.forEach { g ->
        val guardian = if (g.guardianId != null) {
            guardians.update(orgId, g.guardianId) {
                it.copy(person = g.person.over(it.person), occupation = g.occupation, education = g.education, profession = g.profession, income = g.income, whatsappOptIn = g.whatsappOptIn)
            }
        } else {
            guardians.insert { Guardian(it, orgId, g.person, g.occupation, g.education, g.profession, g.income, g.whatsappOptIn) }
        }
        studentGuardians.insert { StudentGuardian(it, orgId, studentId, guardian.id, g.relation, g.isPrimary) }
    }
}

private fun Store.setDocuments(session: Session, studentId: Long, docs: List<DocumentInput>) {
    documents.all().filter { it.studentId == studentId && docs.none { d -> d.docType == it.docType } }.forEach { documents.remove(it.id) }
    docs.forEach { putDocument(session, studentId, it.docType, it.fileUrl, it.fileName) }
}

private fun Store.putDocument(session: Session, studentId: Long, docType: String, fileUrl: String, fileName: String?) {
    val old = documents.all().firstOrNull { it.studentId == studentId && it.docType == docType }
    if (old?.fileUrl == fileUrl && old.fileName == fileName) return
    val row = StudentDocument(old?.id ?: nextId(), session.orgId, studentId, docType, fileUrl, fileName, nowStamp(), session.user.email)
    documents.put(row)
}

private fun Store.enroll(orgId: Long, studentId: Long, e: EnrollmentInput): Enrollment {
    val c = classes.find(orgId, e.classId) ?: invalid("classId", "Choose a class of this school")
    val year = e.academicYear.ifBlank { c.academicYear }
    // A move to another class ends the old enrollment of the same year.
    enrollments.of(orgId).filter { it.studentId == studentId && it.academicYear == year && it.status == "ACTIVE" }
        .forEach { enrollments.put(it.copy(status = "WITHDRAWN")) }
    return enrollments.insert { Enrollment(it, orgId, studentId, c.id, year, e.rollNo) }
}

private fun sortKey(sort: String?): Pair<Comparator<StudentSummary>, Boolean> {
    val desc = sort?.startsWith("-") == true
    val cmp: Comparator<StudentSummary> = when (sort?.removePrefix("-")) {
        "admissionDate" -> compareBy { it.admissionDate.orEmpty() }
        "admissionNo" -> compareBy { it.admissionNo }
        "balance" -> compareBy { it.currentBalance.toMoney() }
        else -> compareBy({ it.firstName.lowercase() }, { it.lastName.orEmpty().lowercase() })
    }
    return cmp to desc
}

/** The statuses of students who have left; the list's "LEFT" filter matches any of them. */
private val LEFT_STATUSES = setOf("LEFT", "TRANSFERRED", "ALUMNI")

fun Route.studentsRoutes(store: Store) {
    get("students") {
        val s = call.session
        val search = call.qStr("search")
        val classId = call.qLong("classId")
        val status = call.qStr("status")
        val campusId = call.qLong("campusId")
        val hasDues = call.qBool("hasDues") == true
        val admittedFrom = call.qStr("admittedFrom")
        val rows = store.students.of(s.orgId).filter { st ->
            (campusId == null || st.campusId == campusId) &&
                (status == null || st.status == status || (status == "LEFT" && st.status in LEFT_STATUSES)) &&
                (admittedFrom == null || (st.admissionDate != null && st.admissionDate >= admittedFrom)) &&
                (classId == null || store.currentClass(st.id)?.id == classId) &&
                (search == null || listOfNotNull(st.person.fullName, st.admissionNo, st.registrationNo, st.person.phone)
                    .any { it.contains(search, ignoreCase = true) }) &&
                (!hasDues || store.balanceOf(st.id) > BigDecimal.ZERO)
        }.map { store.studentSummary(it) }
        val (cmp, desc) = sortKey(call.qStr("sort"))
        call.respond(call.paged(rows.sortedWith(if (desc) cmp.reversed() else cmp)))
    }
    post("students") {
        val r = call.receive<StudentRequest>()
        val s = call.session
        store.check(s.orgId, r)
        val campusId = r.campusId ?: s.campusId ?: store.campuses.of(s.orgId).first().id
        store.campuses.require(s.orgId, campusId)
        val student = store.tx {
            val number = store.students.of(s.orgId).size + 1
            val st = store.students.insert {
                Student(
                    it, s.orgId, campusId, "ADM%04d".format(number), r.registrationNo, "ACTIVE", r.person,
                    r.admissionDate ?: today(), r.isOrphan, r.previousSchool, r.previousRollNo, r.disability, r.notes, r.concessionPercent,
                )
            }
            r.enrollment?.let { store.enroll(s.orgId, st.id, it) }
            store.setGuardians(s.orgId, st.id, r.guardians)
            store.setDocuments(s, st.id, r.documents)
            st
        }
        if (r.billAdmissionFees) store.billAdmission(student.id)
        call.respond(StudentCreated(student.id, student.admissionNo))
    }
    get("students/guardians") {
        val s = call.session
        val search = call.qStr("search")
        val campusId = call.qLong("campusId")
        val items = store.guardians.of(s.orgId).mapNotNull { g ->
            val kids = store.studentGuardians.of(s.orgId).filter { it.guardianId == g.id }.mapNotNull { store.students[it.studentId] }
            if (campusId != null && kids.none { it.campusId == campusId }) return@mapNotNull null
            if (search != null && listOfNotNull(g.person.fullName, g.person.phone).none { it.contains(search, true) }) return@mapNotNull null
            GuardianSearchItem(g.id, g.person.fullName, g.person.phone, kids.size.toLong())
        }
        call.respond(items)
    }
    get("students/{id}") {
        call.respond(store.studentDetail(store.students.require(call.session.orgId, call.idParam()), call.session))
    }
    put("students/{id}") {
        val r = call.receive<StudentRequest>()
        val s = call.session
        store.check(s.orgId, r)
        val student = store.tx {
            val st = store.students.update(s.orgId, call.idParam()) {
                it.copy(
                    person = r.person.copy(photoUrl = r.person.photoUrl ?: it.person.photoUrl), status = r.status ?: it.status,
                    admissionDate = r.admissionDate ?: it.admissionDate, isOrphan = r.isOrphan, previousSchool = r.previousSchool,
                    previousRollNo = r.previousRollNo, disability = r.disability, notes = r.notes, concessionPercent = r.concessionPercent,
                )
            }
            store.setGuardians(s.orgId, st.id, r.guardians)
            store.setDocuments(s, st.id, r.documents)
            st
        }
        call.respond(store.studentDetail(student, s))
    }
    post("students/{studentId}/guardians/link") {
        val r = call.receive<LinkGuardianRequest>()
        val s = call.session
        val st = store.students.require(s.orgId, call.idParam("studentId"))
        store.guardians.require(s.orgId, r.guardianId)
        store.tx {
            if (store.guardianLinks(st.id).none { it.guardianId == r.guardianId }) {
                store.studentGuardians.insert { StudentGuardian(it, s.orgId, st.id, r.guardianId, r.relation, r.isPrimary) }
            }
        }
        call.respond(store.studentDetail(st, s))
    }
    delete("students/{studentId}/guardians/{guardianId}") {
        val s = call.session
        val st = store.students.require(s.orgId, call.idParam("studentId"))
        val link = store.guardianLinks(st.id).firstOrNull { it.guardianId == call.idParam("guardianId") } ?: notFound()
        store.studentGuardians.remove(link.id)
        call.respond(store.studentDetail(st, s))
    }
    put("students/{studentId}/documents/{docType}") {
        val r = call.receive<DocumentRequest>()
        val s = call.session
        val st = store.students.require(s.orgId, call.idParam("studentId"))
        store.tx { store.putDocument(s, st.id, call.parameters["docType"]!!, r.fileUrl, r.fileName) }
        call.respond(HttpStatusCode.NoContent)
    }
    put("students/{studentId}/photo") {
        val r = call.receive<PhotoRequest>()
        store.students.update(call.session.orgId, call.idParam("studentId")) { it.copy(person = it.person.copy(photoUrl = r.photoUrl)) }
        call.respond(HttpStatusCode.NoContent)
    }
    get("students/{id}/admission-letter") {
        val s = call.session
        val st = store.students.require(s.orgId, call.idParam())
        val org = store.organizations.require(s.orgId, s.orgId)
        val html = htmlPage(
            "Admission letter — ${org.name}",
            listOf(
                "Student" to st.person.fullName, "Admission no." to st.shownNo, "Admission date" to st.admissionDate,
                "Class" to store.currentClass(st.id)?.label, "Date of birth" to st.person.dob,
                "Rules" to rulesLines(org.studentRules, org.studentRulesFormat),
            ),
        )
        call.respondText(html, ContentType.Text.Html)
    }
    post("students/{id}/mark-left") {
        val r = call.receive<MarkLeftRequest>()
        val s = call.session
        val result = store.tx {
            val st = store.students.update(s.orgId, call.idParam()) { it.copy(status = r.status) }
            val withdrawn = if (r.closeEnrollment) {
                store.enrollments.all().lastOrNull { it.studentId == st.id && it.status == "ACTIVE" }
                    ?.let { store.enrollments.put(it.copy(status = "WITHDRAWN")) }
            } else null
            MarkLeftResponse(st.id, st.status, withdrawn?.id)
        }
        call.respond(result)
    }
    post("students/{id}/enrollments") {
        val r = call.receive<EnrollmentInput>()
        val s = call.session
        val st = store.students.require(s.orgId, call.idParam())
        call.respond(store.tx { store.enroll(s.orgId, st.id, r) })
    }
}
