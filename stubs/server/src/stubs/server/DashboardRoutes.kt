// Stand-in for the school's REST server (not part of the product): the dashboard reports, counted from stored data.
package stubs.server

import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import java.math.BigDecimal
import kotlinx.serialization.Serializable

@Serializable
data class SummaryJson(
    val totalStudents: Long,
    val totalTeachers: Long,
    val feesCollected: String?,
    val feesCollectedYear: String,
    val pendingDues: String?,
    val defaulterCount: Long?,
    val studentsPresentToday: Long,
    val studentsMarkedToday: Long,
    val classesTotalToday: Long,
    val classesMarkedToday: Long,
    val studentsUnmarkedToday: Long,
    val newAdmissionsThisMonth: Long,
    val staffPresentToday: Long,
    val staffMarkedToday: Long,
    val staffExcludedToday: Long,
    val staffTotalToday: Long,
)

@Serializable data class TeacherClassJson(val classId: Long, val name: String, val studentCount: Long, val markedToday: Boolean)
@Serializable data class TeacherSummaryJson(val myClasses: List<TeacherClassJson>, val unmarkedCount: Int, val presentToday: Long, val markedToday: Long)
@Serializable data class AgingJson(val days0to30: String, val days31to60: String, val days60plus: String)
@Serializable
data class DefaulterJson(val studentId: Long, val admissionNo: String, val studentName: String, val photoUrl: String?, val balance: String)

@Serializable
data class DashboardReportJson(
    val billedThisMonth: String,
    val collectedThisMonth: String,
    val collectedToday: String,
    val paymentsToday: Long,
    val collectedLastMonthToDate: String,
    val aging: AgingJson,
    val overdueInvoiceCount: Long,
    val overdueAmount: String,
    val dueThisWeekCount: Long,
    val dueThisWeekAmount: String,
    val leaversWithDuesCount: Long,
    val leaversDuesAmount: String,
    val topDefaulters: List<DefaulterJson>,
)

/** The campus a report covers: the `campusId` asked for, else the login's own (null = every campus). */
private fun ApplicationCall.reportCampus(): Long? = qLong("campusId") ?: session.campusId

private fun Store.activeStudents(orgId: Long, campusId: Long?) =
    students.of(orgId).filter { it.status == "ACTIVE" && (campusId == null || it.campusId == campusId) }

private fun Store.scopeClasses(orgId: Long, campusId: Long?) =
    classes.of(orgId).filter { campusId == null || it.campusId == campusId }

/** Marks that count as in: present, late or half a day. */
private val IN_STATUSES = setOf("PRESENT", "LATE", "HALF_DAY")

fun Route.dashboardRoutes(store: Store) {
    get("reports/summary") {
        val s = call.session
        val campusId = call.reportCampus()
        val kids = store.activeStudents(s.orgId, campusId)
        val dues = kids.map { store.balanceOf(it.id) }.filter { it > BigDecimal.ZERO }
        val staff = store.employees.of(s.orgId).filter { it.status == "ACTIVE" && (campusId == null || it.campusId == campusId) }
        val classes = store.scopeClasses(s.orgId, campusId).filter { it.academicYear == defaultYear() }
        val month = today().take(7)
        val day = today()
        val kidIds = kids.map { it.id }.toSet()
        val marks = store.studentMarks.of(s.orgId).filter { it.date == day && it.studentId in kidIds }
        val markedClasses = marks.map { it.classId }.toSet()
        val staffIds = staff.map { it.id }.toSet()
        val staffMarks = store.staffMarks.of(s.orgId).filter { it.date == day && it.employeeId in staffIds }
        // The running academic year ("2026-27") starts on 1 April of its first year.
        val yearStart = "${defaultYear().take(4)}-04-01"
        val classIds = classes.map { it.id }.toSet()
        val payers = store.enrollments.all().filter { it.classId in classIds }.map { it.studentId }.toSet()
        // The school's money figures only for a login that may see the ledger (left out otherwise).
        val ledger = s.can("VIEW_LEDGER")
        call.respond(
            SummaryJson(
                totalStudents = kids.size.toLong(),
                totalTeachers = staff.count { it.isTeacher }.toLong(),
                feesCollected = money(sum(store.feePayments.all().filter { it.studentId in payers && it.paidOn >= yearStart }.map { it.amount }))
                    .takeIf { ledger },
                feesCollectedYear = defaultYear(),
                pendingDues = money(sum(dues)).takeIf { ledger },
                defaulterCount = dues.size.toLong().takeIf { ledger },
                studentsPresentToday = marks.count { it.status in IN_STATUSES }.toLong(),
                studentsMarkedToday = marks.size.toLong(),
                classesTotalToday = classes.size.toLong(),
                classesMarkedToday = classes.count { it.id in markedClasses }.toLong(),
                studentsUnmarkedToday = kids.count { store.currentClass(it.id)?.id !in markedClasses }.toLong(),
                newAdmissionsThisMonth = kids.count { it.admissionDate?.startsWith(month) == true }.toLong(),
                staffPresentToday = staffMarks.count { it.status in IN_STATUSES }.toLong(),
                staffMarkedToday = staffMarks.size.toLong(),
                staffExcludedToday = staffMarks.count { it.status == "WEEK_OFF" }.toLong(),
                staffTotalToday = staff.size.toLong(),
            ),
        )
    }

    get("reports/teacher-summary") {
        val s = call.session
        val mine = s.user.employeeId?.let { me -> store.classes.of(s.orgId).filter { it.classTeacherId == me && it.academicYear == defaultYear() } }.orEmpty()
        val day = today()
        val marks = store.studentMarks.of(s.orgId).filter { it.date == day && mine.any { c -> c.id == it.classId } }
        val rows = mine.map { c -> TeacherClassJson(c.id, c.label, store.classStudents(c).size.toLong(), marks.any { it.classId == c.id }) }
        call.respond(
            TeacherSummaryJson(rows, rows.count { !it.markedToday }, marks.count { it.status in IN_STATUSES }.toLong(), marks.size.toLong()),
        )
    }

    get("reports/dashboard") {
        val s = call.session
        val campusId = call.reportCampus()
        val owing = store.activeStudents(s.orgId, campusId).map { it to store.balanceOf(it.id) }.filter { it.second > BigDecimal.ZERO }
        val leavers = store.students.of(s.orgId)
            .filter { it.status != "ACTIVE" && (campusId == null || it.campusId == campusId) }
            .map { store.balanceOf(it.id) }.filter { it > BigDecimal.ZERO }
        val collected = sum(store.scopeClasses(s.orgId, campusId).map { store.classCollectedThisMonth(it.id) })
        val zero = money(BigDecimal.ZERO)
        call.respond(
            DashboardReportJson(
                billedThisMonth = zero,
                collectedThisMonth = money(collected),
                collectedToday = zero,
                paymentsToday = 0,
                collectedLastMonthToDate = zero,
                aging = AgingJson(zero, zero, zero),
                overdueInvoiceCount = 0,
                overdueAmount = zero,
                dueThisWeekCount = 0,
                dueThisWeekAmount = zero,
                leaversWithDuesCount = leavers.size.toLong(),
                leaversDuesAmount = money(sum(leavers)),
                topDefaulters = owing.sortedByDescending { it.second }.take(5).map { (st, due) ->
                    DefaulterJson(st.id, st.admissionNo, st.person.fullName, st.person.photoUrl, money(due))
                },
            ),
        )
    }
}
