// Stand-in for the school's REST server (not part of the product): attendance (class and staff roll
// calls, histories) and the signed-in staff member's own profile and attendance (me).
package stubs.server

import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.LocalDate
import kotlinx.serialization.Serializable

/** One student's mark for one day. */
data class StudentMark(
    override val id: Long,
    override val orgId: Long,
    val classId: Long,
    val studentId: Long,
    val date: String,
    val status: String,
    val remark: String?,
) : Row

/** One staff member's mark for one day. */
data class StaffMark(
    override val id: Long,
    override val orgId: Long,
    val employeeId: Long,
    val date: String,
    val status: String,
    val checkIn: String?,
    val checkOut: String?,
    val remark: String?,
) : Row

val Store.studentMarks: Table<StudentMark> get() = table("studentMarks")
val Store.staffMarks: Table<StaffMark> get() = table("staffMarks")

private val studentStatuses = setOf("PRESENT", "ABSENT", "LATE", "HALF_DAY", "LEAVE")
private val staffStatuses = setOf("PRESENT", "ABSENT", "LATE", "HALF_DAY", "ON_LEAVE", "WEEK_OFF")

@Serializable data class ClosedDayJson(val date: String, val reason: String, val name: String)

@Serializable
data class StudentRosterEntry(
    val studentId: Long, val enrollmentId: Long, val admissionNo: String, val rollNo: String? = null, val firstName: String,
    val lastName: String? = null, val photoUrl: String? = null, val status: String? = null, val remark: String? = null,
)

@Serializable
data class StudentRoster(
    val classId: Long, val className: String, val section: String? = null, val academicYear: String, val date: String,
    val entries: List<StudentRosterEntry>, val closed: ClosedDayJson? = null,
)

@Serializable data class StudentMarkInput(val studentId: Long, val status: String, val remark: String? = null)
@Serializable data class MarkStudentsRequest(val classId: Long, val date: String, val entries: List<StudentMarkInput>, val markAnyway: Boolean = false)
@Serializable data class MarkStudentsResponse(val classId: Long, val date: String, val marked: Int)

@Serializable
data class AbsentStudentJson(
    val studentId: Long, val admissionNo: String, val rollNo: String? = null, val firstName: String, val lastName: String? = null,
    val photoUrl: String? = null, val classId: Long, val className: String, val section: String? = null, val status: String, val remark: String? = null,
)

@Serializable data class AbsentStudentsJson(val date: String, val absent: Int, val onLeave: Int, val entries: List<AbsentStudentJson>)

@Serializable
data class StaffRosterEntry(
    val employeeId: Long, val employeeNo: String, val designation: String, val firstName: String, val lastName: String? = null,
    val photoUrl: String? = null, val status: String? = null, val checkIn: String? = null, val checkOut: String? = null, val remark: String? = null,
)

@Serializable data class StaffRoster(val campusId: Long, val date: String, val entries: List<StaffRosterEntry>, val closed: ClosedDayJson? = null)

@Serializable
data class StaffMarkInput(val employeeId: Long, val status: String, val checkIn: String? = null, val checkOut: String? = null, val remark: String? = null)

@Serializable data class MarkStaffRequest(val date: String, val entries: List<StaffMarkInput>, val campusId: Long? = null)
@Serializable data class MarkStaffResponse(val campusId: Long, val date: String, val marked: Int)
@Serializable data class AttendanceDayJson(val date: String, val status: String)

@Serializable
data class StudentHistoryJson(
    val studentId: Long, val from: String, val to: String, val present: Int, val absent: Int, val late: Int, val halfDay: Int,
    val leave: Int, val marked: Int, val percent: String, val days: List<AttendanceDayJson>, val workingDays: Int,
)

@Serializable
data class StaffHistoryJson(
    val employeeId: Long, val from: String, val to: String, val present: Int, val absent: Int, val late: Int, val halfDay: Int,
    val onLeave: Int, val weekOff: Int, val marked: Int, val percent: String, val days: List<AttendanceDayJson>,
)

@Serializable data class MeClassJson(val classId: Long, val name: String, val section: String? = null, val studentCount: Long)

@Serializable
data class MeProfileJson(
    val employeeId: Long, val employeeNo: String, val designation: String, val joiningDate: String? = null, val campusId: Long,
    val firstName: String, val lastName: String? = null, val photoUrl: String? = null, val email: String? = null,
    val phone: String? = null, val subjects: List<String>, val classes: List<MeClassJson>,
)

@Serializable
data class BrandingJson(
    val organizationName: String, val logoUrl: String? = null, val campusName: String? = null,
    val userPhotoUrl: String? = null, val userFirstName: String? = null,
)

/** A yyyy-MM-dd date (422 on another shape). */
fun isoDate(value: String?, field: String = "date"): String =
    runCatching { LocalDate.parse(value!!.trim()).toString() }.getOrNull() ?: invalid(field, "Use a date like 2026-05-17")

/** The campus a staff call works on: the one asked for, else the login's, else the school's first. */
fun Store.campusFor(s: Session, asked: Long?): Long =
    (asked ?: s.campusId ?: campuses.of(s.orgId).first().id).also { campuses.require(s.orgId, it) }

/** Present-like days over marked working days, as "92.5". */
private fun percent(present: Double, days: Int): String =
    if (days == 0) "0.0" else BigDecimal(present * 100 / days).setScale(1, RoundingMode.HALF_UP).toPlainString()

/** The [from, to] window, by default this month up to today. */
private fun window(from: String?, to: String?): Pair<String, String> =
    (from?.let { isoDate(it, "from") } ?: LocalDate.now().withDayOfMonth(1).toString()) to (to?.let { isoDate(it, "to") } ?: today())

fun Store.staffHistory(e: Employee, from: String?, to: String?): StaffHistoryJson {
    val (f, t) = window(from, to)
    val marks = staffMarks.of(e.orgId).filter { it.employeeId == e.id && it.date in f..t }.sortedBy { it.date }
    fun n(status: String) = marks.count { it.status == status }
    val present = n("PRESENT") + n("LATE") + n("HALF_DAY") * 0.5
    return StaffHistoryJson(
        e.id, f, t, n("PRESENT"), n("ABSENT"), n("LATE"), n("HALF_DAY"), n("ON_LEAVE"), n("WEEK_OFF"), marks.size,
        percent(present, marks.size - n("WEEK_OFF")), marks.map { AttendanceDayJson(it.date, it.status) },
    )
}

/** The staff record of the signed-in login (404 for a login with none). */
fun Store.myEmployee(s: Session): Employee =
    s.user.employeeId?.let { employees.find(s.orgId, it) } ?: notFound("This login is not linked to a staff member")

/** The calendar's closure of [date] for the campus, as the rosters send it. */
private fun Store.closedJson(orgId: Long, campusId: Long, date: String): ClosedDayJson? =
    closedDay(orgId, campusId, LocalDate.parse(date))?.let { ClosedDayJson(it.date, it.reason, it.name) }

fun Route.staffRoutes(store: Store) {
    get("attendance/students") {
        val s = call.session
        val c = store.classes.require(s.orgId, call.qLong("classId") ?: invalid("classId", "Choose a class"))
        val date = isoDate(call.qStr("date"))
        val marks = store.studentMarks.of(s.orgId).filter { it.classId == c.id && it.date == date }.associateBy { it.studentId }
        val enrollments = store.enrollments.of(s.orgId).filter { it.classId == c.id && it.status == "ACTIVE" }
        val entries = store.classStudents(c).map { st ->
            val en = enrollments.first { it.studentId == st.id }
            val m = marks[st.id]
            StudentRosterEntry(st.id, en.id, st.admissionNo, en.rollNo, st.person.firstName, st.person.lastName, st.person.photoUrl, m?.status, m?.remark)
        }.sortedWith(compareBy({ it.rollNo?.toIntOrNull() ?: Int.MAX_VALUE }, { it.firstName }))
        call.respond(StudentRoster(c.id, c.name, c.section, c.academicYear, date, entries, store.closedJson(s.orgId, c.campusId, date)))
    }
    post("attendance/students") {
        val r = call.receive<MarkStudentsRequest>()
        val s = call.session
        if (!s.can("MARK_ATTENDANCE")) forbidden()
        val c = store.classes.require(s.orgId, r.classId)
        val date = isoDate(r.date)
        if (date > today()) invalid("date", "Attendance can't be marked for a future day")
        store.closedJson(s.orgId, c.campusId, date)?.takeIf { !r.markAnyway }?.let { conflict("The school is closed that day (${it.name})") }
        val roll = store.classStudents(c).map { it.id }.toSet()
        r.entries.forEach {
            if (it.studentId !in roll) invalid("entries", "A student is not in this class")
            if (it.status !in studentStatuses) invalid("entries", "Unknown status ${it.status}")
        }
        store.tx {
            val old = store.studentMarks.of(s.orgId).filter { it.classId == c.id && it.date == date }.associateBy { it.studentId }
            r.entries.forEach { e ->
                val keep = old[e.studentId]
                if (keep != null) store.studentMarks.put(keep.copy(status = e.status, remark = e.remark))
                else store.studentMarks.insert { StudentMark(it, s.orgId, c.id, e.studentId, date, e.status, e.remark) }
            }
        }
        call.respond(MarkStudentsResponse(c.id, date, r.entries.size))
    }
    get("attendance/students/absent") {
        val s = call.session
        val date = isoDate(call.qStr("date"))
        val campusId = call.qLong("campusId")
        val rows = store.studentMarks.of(s.orgId).filter { it.date == date && (it.status == "ABSENT" || it.status == "LEAVE") }.mapNotNull { m ->
            val c = store.classes[m.classId]?.takeIf { campusId == null || it.campusId == campusId } ?: return@mapNotNull null
            val st = store.students[m.studentId] ?: return@mapNotNull null
            val rollNo = store.enrollments.of(s.orgId).firstOrNull { it.classId == c.id && it.studentId == st.id }?.rollNo
            AbsentStudentJson(st.id, st.admissionNo, rollNo, st.person.firstName, st.person.lastName, st.person.photoUrl, c.id, c.name, c.section, m.status, m.remark)
        }
        call.respond(AbsentStudentsJson(date, rows.count { it.status == "ABSENT" }, rows.count { it.status == "LEAVE" }, rows))
    }
    get("attendance/staff") {
        val s = call.session
        val campusId = store.campusFor(s, call.qLong("campusId"))
        val date = isoDate(call.qStr("date"))
        val marks = store.staffMarks.of(s.orgId).filter { it.date == date }.associateBy { it.employeeId }
        val entries = store.employees.of(s.orgId).filter { it.campusId == campusId && it.status == "ACTIVE" }
            .sortedBy { it.person.fullName.lowercase() }.map { e ->
                val m = marks[e.id]
                StaffRosterEntry(e.id, e.employeeNo, e.designation, e.person.firstName, e.person.lastName, e.person.photoUrl, m?.status, m?.checkIn, m?.checkOut, m?.remark)
            }
        call.respond(StaffRoster(campusId, date, entries, store.closedJson(s.orgId, campusId, date)))
    }
    post("attendance/staff") {
        val r = call.receive<MarkStaffRequest>()
        val s = call.session
        if (!s.can("MANAGE_EMPLOYEES")) forbidden()
        val campusId = store.campusFor(s, r.campusId)
        val date = isoDate(r.date)
        if (date > today()) invalid("date", "Attendance can't be marked for a future day")
        r.entries.forEach {
            store.employees.find(s.orgId, it.employeeId) ?: invalid("entries", "A staff member is not of this school")
            if (it.status !in staffStatuses) invalid("entries", "Unknown status ${it.status}")
        }
        store.tx {
            val old = store.staffMarks.of(s.orgId).filter { it.date == date }.associateBy { it.employeeId }
            r.entries.forEach { e ->
                val keep = old[e.employeeId]
                if (keep != null) store.staffMarks.put(keep.copy(status = e.status, checkIn = e.checkIn, checkOut = e.checkOut, remark = e.remark))
                else store.staffMarks.insert { StaffMark(it, s.orgId, e.employeeId, date, e.status, e.checkIn, e.checkOut, e.remark) }
            }
        }
        call.respond(MarkStaffResponse(campusId, date, r.entries.size))
    }
    get("students/{id}/attendance") {
        val s = call.session
        val st = store.students.require(s.orgId, call.idParam())
        val (f, t) = window(call.qStr("from"), call.qStr("to"))
        val marks = store.studentMarks.of(s.orgId).filter { it.studentId == st.id && it.date in f..t }.sortedBy { it.date }
        fun n(status: String) = marks.count { it.status == status }
        call.respond(
            StudentHistoryJson(
                st.id, f, t, n("PRESENT"), n("ABSENT"), n("LATE"), n("HALF_DAY"), n("LEAVE"), marks.size,
                percent(n("PRESENT") + n("LATE") + n("HALF_DAY") * 0.5, marks.size), marks.map { AttendanceDayJson(it.date, it.status) }, marks.size,
            ),
        )
    }
    get("employees/{id}/attendance") {
        val s = call.session
        call.respond(store.staffHistory(store.employees.require(s.orgId, call.idParam()), call.qStr("from"), call.qStr("to")))
    }
    get("me") {
        val s = call.session
        val e = store.myEmployee(s)
        val classes = store.classes.of(s.orgId).filter { it.classTeacherId == e.id }
            .map { MeClassJson(it.id, it.name, it.section, store.classStudents(it).size.toLong()) }
        call.respond(
            MeProfileJson(
                e.id, e.employeeNo, e.designation, e.joiningDate, e.campusId, e.person.firstName, e.person.lastName, e.person.photoUrl,
                s.user.email ?: e.person.email, e.person.phone, e.subjects, classes,
            ),
        )
    }
    get("me/branding") {
        val s = call.session
        val org = store.organizations.require(s.orgId, s.orgId)
        val e = s.user.employeeId?.let { store.employees[it] }
        call.respond(BrandingJson(org.name, org.logoUrl, s.campusId?.let { store.campuses[it]?.name }, e?.person?.photoUrl, e?.person?.firstName))
    }
    get("me/attendance") {
        val s = call.session
        call.respond(store.staffHistory(store.myEmployee(s), call.qStr("from"), call.qStr("to")))
    }
}
