// Stand-in for the school's REST server (not part of the product): homework set for classes, and the
// classes and subjects a login may set it for.
package stubs.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import java.time.LocalDate
import kotlinx.serialization.Serializable

/**
 * Answers the homework endpoints from the in-memory Store: options with fixed photo settings (on,
 * at most 3), a list filtered by campus, optional class and an inclusive range of assignedOn
 * strings that defaults to today, and creation of one row per distinct class in one transaction.
 * Creation is allowed only for classes from homeworkClasses, and each of those classes must offer
 * the chosen subject. homeworkClasses gives the campus classes where the login is class teacher,
 * teaches a subject or has a timetable entry, or every campus class under MANAGE_HOMEWORK. Update
 * and delete need canEdit (poster or manager), and checkDates answers 422 for a bad date or a due
 * date before the set date.
 */
data class HomeworkRow(
    override val id: Long,
    override val orgId: Long,
    val classId: Long,
    val subjectId: Long,
    val assignedOn: String,
    val dueOn: String?,
    val body: String,
    val attachments: List<String>,
    val postedBy: Long,
    val createdAt: String,
    val updatedAt: String,
    val edited: Boolean = false,
) : Row

val Store.homework get() = table<HomeworkRow>("homework")

@Serializable data class HwSubject(val subjectId: Long, val name: String, val mine: Boolean)
@Serializable data class HwClass(val classId: Long, val className: String, val isClassTeacher: Boolean, val subjects: List<HwSubject>)
@Serializable data class HwOptions(val classes: List<HwClass>, val photosEnabled: Boolean, val maxPhotos: Int, val today: String)

@Serializable
data class HwJson(
    val id: Long, val classId: Long, val className: String, val subjectId: Long, val subjectName: String, val assignedOn: String,
    val dueOn: String?, val body: String, val attachments: List<String>, val postedByName: String?, val createdAt: String,
    val updatedAt: String, val edited: Boolean, val canEdit: Boolean,
)

@Serializable data class HwList(val from: String, val to: String, val entries: List<HwJson>)

@Serializable
data class HwCreate(
    val classIds: List<Long>, val subjectId: Long, val assignedOn: String? = null, val dueOn: String? = null, val body: String,
    val attachmentUrls: List<String> = emptyList(),
)

@Serializable data class HwUpdate(val assignedOn: String, val dueOn: String? = null, val body: String, val attachmentUrls: List<String> = emptyList())

private fun Session.managesHomework() = can("MANAGE_HOMEWORK")

/** The classes [s] may set homework for: all of the campus for the office, else those they teach. */
private fun Store.homeworkClasses(s: Session, campusId: Long): List<HwClass> {
    val me = s.user.employeeId
    return classes.of(s.orgId).filter { it.campusId == campusId }.mapNotNull { c ->
        val subjects = classSubjects(c.id).map { HwSubject(it.subjectId, it.name, me != null && it.teacherId == me) }
        val teaches = me != null && (c.classTeacherId == me || subjects.any { it.mine } ||
            timetableEntries.of(s.orgId).any { it.classId == c.id && it.teacherId == me })
        HwClass(c.id, c.label, me != null && c.classTeacherId == me, subjects).takeIf { teaches || s.managesHomework() }
    }
}

fun Store.homeworkJson(h: HomeworkRow, s: Session?) = HwJson(
    h.id, h.classId, classes[h.classId]?.label.orEmpty(), h.subjectId, classSubjectName(h.classId, h.subjectId).orEmpty(), h.assignedOn,
    h.dueOn, h.body, h.attachments, users[h.postedBy]?.let { u -> u.employeeId?.let { employees[it]?.person?.fullName } ?: u.email },
    h.createdAt, h.updatedAt, h.edited, s != null && (h.postedBy == s.user.id || s.managesHomework()),
)

private fun checkDates(assignedOn: String, dueOn: String?): Pair<String, String?> {
    val set = runCatching { LocalDate.parse(assignedOn) }.getOrNull() ?: invalid("assignedOn", "Enter a date like 2026-06-01")
    val due = dueOn?.takeIf { it.isNotBlank() }?.let { runCatching { LocalDate.parse(it) }.getOrNull() ?: invalid("dueOn", "Enter a date like 2026-06-02") }
    if (due != null && due.isBefore(set)) invalid("dueOn", "It can't be due before it is set")
    return set.toString() to due?.toString()
}

fun Route.homeworkRoutes(store: Store) {
    get("homework/options") {
        val s = call.session
        call.respond(HwOptions(store.homeworkClasses(s, store.campusFor(s, call.qLong("campusId"))), true, 3, today()))
    }
    get("homework") {
        val s = call.session
        val campusId = store.campusFor(s, call.qLong("campusId"))
        val classId = call.qLong("classId")
        val from = call.qStr("from") ?: today()
        val to = call.qStr("to") ?: from
        val rows = store.homework.of(s.orgId).filter {
            (classId == null || it.classId == classId) && store.classes[it.classId]?.campusId == campusId && it.assignedOn in from..to
        }.sortedWith(compareByDescending<HomeworkRow> { it.assignedOn }.thenBy { it.id })
        call.respond(HwList(from, to, rows.map { store.homeworkJson(it, s) }))
    }
    post("homework") {
        val r = call.receive<HwCreate>()
        val s = call.session
        if (r.classIds.isEmpty()) invalid("classIds", "Choose at least one class")
        if (r.body.isBlank()) invalid("body", "Write the homework")
        val (assignedOn, dueOn) = checkDates(r.assignedOn ?: today(), r.dueOn)
        val allowed = store.homeworkClasses(s, store.campusFor(s, null)).associateBy { it.classId }
        r.classIds.forEach { id ->
            val c = allowed[id] ?: invalid("classIds", "You can't set homework for that class")
            if (c.subjects.none { it.subjectId == r.subjectId }) invalid("subjectId", "${c.className} doesn't have that subject")
        }
        val stamp = nowStamp()
        val rows = store.tx {
            r.classIds.distinct().map { classId ->
                store.homework.insert { HomeworkRow(it, s.orgId, classId, r.subjectId, assignedOn, dueOn, r.body.trim(), r.attachmentUrls, s.user.id, stamp, stamp) }
            }
        }
        call.respond(rows.map { store.homeworkJson(it, s) })
    }
    put("homework/{id}") {
        val r = call.receive<HwUpdate>()
        val s = call.session
        val old = store.homework.require(s.orgId, call.idParam())
        if (!store.homeworkJson(old, s).canEdit) forbidden("Only who set it can change it")
        if (r.body.isBlank()) invalid("body", "Write the homework")
        val (assignedOn, dueOn) = checkDates(r.assignedOn, r.dueOn)
        val row = store.homework.update(s.orgId, old.id) {
            it.copy(assignedOn = assignedOn, dueOn = dueOn, body = r.body.trim(), attachments = r.attachmentUrls, updatedAt = nowStamp(), edited = true)
        }
        call.respond(store.homeworkJson(row, s))
    }
    delete("homework/{id}") {
        val s = call.session
        val old = store.homework.require(s.orgId, call.idParam())
        if (!store.homeworkJson(old, s).canEdit) forbidden("Only who set it can delete it")
        store.homework.remove(old.id)
        call.respond(HttpStatusCode.NoContent)
    }
}
