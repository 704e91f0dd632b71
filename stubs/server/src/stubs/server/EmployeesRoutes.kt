// Stand-in for the school's REST server (not part of the product): employees (staff records,
// their logins, leaving, appointment letter).
package stubs.server

import io.ktor.http.ContentType
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import kotlinx.serialization.Serializable

@Serializable
data class EmployeeRequest(
    val person: Person,
    val designation: String? = null,
    val joiningDate: String? = null,
    val status: String? = null,
    val qualifications: String? = null,
    val fatherOrHusbandName: String? = null,
    val experience: String? = null,
    val monthlySalary: String? = null,
    val subjects: List<String>? = null,
    val campusId: Long? = null,
)

@Serializable
data class EmployeeSummary(
    val id: Long,
    val teacherId: Long? = null,
    val campusId: Long,
    val employeeNo: String,
    val designation: String,
    val status: String,
    val firstName: String,
    val lastName: String? = null,
    val phone: String? = null,
    val photoUrl: String? = null,
    val subjects: List<String>,
    val hasLogin: Boolean,
)

@Serializable
data class EmployeeDetail(
    val id: Long,
    val teacherId: Long? = null,
    val campusId: Long,
    val employeeNo: String,
    val designation: String,
    val joiningDate: String? = null,
    val status: String,
    val qualifications: String? = null,
    val fatherOrHusbandName: String? = null,
    val experience: String? = null,
    val monthlySalary: String? = null,
    val subjects: List<String>,
    val person: Person,
    val loginUserId: Long? = null,
    val loginEmail: String? = null,
    val loginRole: String? = null,
    val loginActive: Boolean? = null,
)

@Serializable
data class MarkEmployeeLeftResponse(val employeeId: Long, val status: String, val unassignedFromClassIds: List<Long>)

fun Store.loginOf(employeeId: Long): User? = users.all().firstOrNull { it.employeeId == employeeId }

fun Store.employeeSummary(e: Employee) = EmployeeSummary(
    e.id, e.id.takeIf { e.isTeacher }, e.campusId, e.employeeNo, e.designation, e.status, e.person.firstName,
    e.person.lastName, e.person.phone, e.person.photoUrl, e.subjects, loginOf(e.id) != null,
)

fun Store.employeeDetail(e: Employee): EmployeeDetail {
    val login = loginOf(e.id)
    return EmployeeDetail(
        e.id, e.id.takeIf { e.isTeacher }, e.campusId, e.employeeNo, e.designation, e.joiningDate, e.status, e.qualifications,
        e.fatherOrHusbandName, e.experience, e.monthlySalary, e.subjects, e.person, login?.id, login?.email, login?.role, login?.isActive,
    )
}

fun Route.employeesRoutes(store: Store) {
    get("employees") {
        val search = call.qStr("search")
        val designation = call.qStr("designation")
        val status = call.qStr("status")
        val campusId = call.qLong("campusId")
        val rows = store.employees.of(call.session.orgId).filter { e ->
            (campusId == null || e.campusId == campusId) && (status == null || e.status == status) &&
                (designation == null || e.designation.equals(designation, ignoreCase = true)) &&
                (search == null || listOfNotNull(e.person.fullName, e.employeeNo, e.person.phone).any { it.contains(search, true) })
        }.sortedBy { it.person.fullName.lowercase() }
        call.respond(call.paged(rows).let { p -> Page(p.data.map { store.employeeSummary(it) }, p.page, p.size, p.total) })
    }
    post("employees") {
        val r = call.receive<EmployeeRequest>()
        val s = call.session
        if (r.person.firstName.isBlank()) invalid("firstName", "Enter the first name")
        val campusId = r.campusId ?: s.campusId ?: store.campuses.of(s.orgId).first().id
        store.campuses.require(s.orgId, campusId)
        val e = store.tx {
            val number = store.employees.of(s.orgId).size + 1
            store.employees.insert {
                Employee(
                    it, s.orgId, campusId, "EMP%04d".format(number), r.designation?.ifBlank { null } ?: "Staff",
                    r.joiningDate, "ACTIVE", r.qualifications, r.fatherOrHusbandName, r.experience, r.monthlySalary,
                    r.subjects.orEmpty(), r.person,
                )
            }
        }
        call.respond(store.employeeDetail(e))
    }
    get("employees/{id}") {
        call.respond(store.employeeDetail(store.employees.require(call.session.orgId, call.idParam())))
    }
    put("employees/{id}") {
        val r = call.receive<EmployeeRequest>()
        if (r.person.firstName.isBlank()) invalid("firstName", "Enter the first name")
        val e = store.employees.update(call.session.orgId, call.idParam()) {
            it.copy(
                person = r.person, designation = r.designation?.ifBlank { null } ?: it.designation, joiningDate = r.joiningDate,
                status = r.status ?: it.status, qualifications = r.qualifications, fatherOrHusbandName = r.fatherOrHusbandName,
                experience = r.experience, monthlySalary = r.monthlySalary, subjects = r.subjects ?: it.subjects,
            )
        }
        call.respond(store.employeeDetail(e))
    }
    post("employees/{id}/mark-left") {
        val s = call.session
        val result = store.tx {
            val e = store.employees.update(s.orgId, call.idParam()) { it.copy(status = "LEFT") }
            val classes = store.classes.of(s.orgId).filter { it.classTeacherId == e.id }
            classes.forEach { store.classes.put(it.copy(classTeacherId = null)) }
            MarkEmployeeLeftResponse(e.id, e.status, classes.map { it.id })
        }
        call.respond(result)
    }
    get("employees/{id}/appointment-letter") {
        val s = call.session
        val e = store.employees.require(s.orgId, call.idParam())
        val org = store.organizations.require(s.orgId, s.orgId)
        val html = htmlPage(
            "Appointment letter — ${org.name}",
            listOf(
                "Name" to e.person.fullName, "Employee no." to e.employeeNo, "Designation" to e.designation,
                "Joining date" to e.joiningDate, "Monthly salary" to e.monthlySalary,
                "Rules" to rulesLines(org.employeeRules, org.employeeRulesFormat),
            ),
        )
        call.respondText(html, ContentType.Text.Html)
    }
}
