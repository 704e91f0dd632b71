// Stand-in for the school's REST server (not part of the product): classes, with their counts from
// the stored enrollments and dues from the students' balances.
package stubs.server

import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import java.math.BigDecimal
import kotlinx.serialization.Serializable

@Serializable
data class CreateClassRequest(
    val name: String,
    val section: String? = null,
    val academicYear: String,
    val campusId: Long? = null,
    val monthlyTuitionFee: String? = null,
    val classTeacherId: Long? = null,
)

@Serializable
data class UpdateClassRequest(val name: String, val section: String? = null, val classTeacherId: Long? = null, val monthlyTuitionFee: String? = null)

@Serializable
data class RollForwardRequest(val fromYear: String, val toYear: String, val campusId: Long? = null, val copyFees: Boolean = true)

@Serializable
data class ClassJson(
    val id: Long,
    val campusId: Long,
    val name: String,
    val section: String? = null,
    val academicYear: String,
    val classTeacherId: Long? = null,
    val classTeacherName: String? = null,
    val monthlyTuitionFee: String? = null,
    val outstandingTotal: String,
    val collectedThisMonth: String,
    val studentCount: Long,
    val maleCount: Long,
    val femaleCount: Long,
)

@Serializable
data class RollForwardResponse(val fromYear: String, val toYear: String, val created: List<ClassJson>, val skipped: Int, val feeHeadsCopied: Int)

/** Students with an active enrollment in the class. */
fun Store.classStudents(c: SchoolClass): List<Student> =
    enrollments.of(c.orgId).filter { it.classId == c.id && it.status == "ACTIVE" }
        .mapNotNull { students[it.studentId] }.filter { it.status == "ACTIVE" }.distinctBy { it.id }

fun Store.classJson(c: SchoolClass): ClassJson {
    val kids = classStudents(c)
    fun gender(p: String) = kids.count { it.person.gender?.uppercase()?.startsWith(p) == true }.toLong()
    return ClassJson(
        c.id, c.campusId, c.name, c.section, c.academicYear, c.classTeacherId,
        c.classTeacherId?.let { employees[it]?.person?.fullName }, c.monthlyTuitionFee,
        money(kids.map { balanceOf(it.id) }.filter { it > BigDecimal.ZERO }.fold(BigDecimal.ZERO, BigDecimal::add)),
        money(classCollectedThisMonth(c.id)), kids.size.toLong(), gender("M"), gender("F"),
    )
}

private fun Store.checkTeacher(orgId: Long, id: Long?) {
    if (id != null && employees.find(orgId, id) == null) invalid("classTeacherId", "Choose a teacher of this school")
}

private fun Store.checkUnique(c: SchoolClass) {
    if (classes.of(c.orgId).any {
            it.id != c.id && it.campusId == c.campusId && it.academicYear == c.academicYear &&
                it.name.equals(c.name, true) && it.section.orEmpty().equals(c.section.orEmpty(), true)
        }
    ) conflict("This class already exists for ${c.academicYear}")
}

fun Route.classesRoutes(store: Store) {
    get("classes") {
        val search = call.qStr("search")
        val campusId = call.qLong("campusId")
        val year = call.qStr("academicYear")
        val rows = store.classes.of(call.session.orgId).filter {
            (campusId == null || it.campusId == campusId) && (year == null || it.academicYear == year) &&
                (search == null || listOfNotNull(it.label, it.name + it.section?.let { s -> "-$s" }.orEmpty(), it.classTeacherId?.let { t -> store.employees[t]?.person?.fullName })
                    .any { l -> l.contains(search, ignoreCase = true) })
        }
        call.respond(call.paged(rows).let { p -> Page(p.data.map { store.classJson(it) }, p.page, p.size, p.total) })
    }
    post("classes") {
        val r = call.receive<CreateClassRequest>()
        val s = call.session
        if (r.name.isBlank()) invalid("name", "Enter the class name")
        if (r.academicYear.isBlank()) invalid("academicYear", "Choose the academic year")
        val campusId = r.campusId ?: s.campusId ?: store.campuses.of(s.orgId).first().id
        store.campuses.require(s.orgId, campusId)
        store.checkTeacher(s.orgId, r.classTeacherId)
        val created = store.tx {
            val row = SchoolClass(0, s.orgId, campusId, r.name.trim(), r.section?.trim()?.ifEmpty { null }, r.academicYear, r.classTeacherId, r.monthlyTuitionFee)
            store.checkUnique(row)
            store.classes.insert { row.copy(id = it) }
        }
        store.syncTuitionHead(created.id)
        call.respond(store.classJson(created))
    }
    get("classes/{id}") {
        call.respond(store.classJson(store.classes.require(call.session.orgId, call.idParam())))
    }
    put("classes/{id}") {
        val r = call.receive<UpdateClassRequest>()
        val s = call.session
        if (r.name.isBlank()) invalid("name", "Enter the class name")
        store.checkTeacher(s.orgId, r.classTeacherId)
        val updated = store.classes.update(s.orgId, call.idParam()) {
            it.copy(name = r.name.trim(), section = r.section?.trim()?.ifEmpty { null }, classTeacherId = r.classTeacherId, monthlyTuitionFee = r.monthlyTuitionFee)
                .also { c -> store.checkUnique(c) }
        }
        store.syncTuitionHead(updated.id)
        call.respond(store.classJson(updated))
    }
    post("classes/roll-forward") {
        val r = call.receive<RollForwardRequest>()
        val s = call.session
        if (r.fromYear == r.toYear) invalid("toYear", "Choose a different year")
        var skipped = 0
        var feeHeads = 0
        val created = store.tx {
            store.classes.of(s.orgId).filter { it.academicYear == r.fromYear && (r.campusId == null || it.campusId == r.campusId) }
                .mapNotNull { old ->
                    val exists = store.classes.of(s.orgId).any {
                        it.campusId == old.campusId && it.academicYear == r.toYear && it.label.equals(old.label, true)
                    }
                    if (exists) { skipped++; null } else store.classes.insert { old.copy(id = it, academicYear = r.toYear) }
                        .also { if (r.copyFees) feeHeads += store.copyClassFees(old.id, it.id) }
                }
        }
        call.respond(RollForwardResponse(r.fromYear, r.toYear, created.map { store.classJson(it) }, skipped, feeHeads))
    }
}
