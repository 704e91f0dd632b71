// Stand-in for the school's REST server (not part of the product): bulk imports of students and
// teachers from CSV, year-end promotion and its undo, and duplicate
// guardians (detection, merge, "not a duplicate").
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

@Serializable data class ImportRequest(val type: String, val duplicateMode: String = "SKIP", val campusId: Long? = null, val csv: String)
@Serializable data class ImportRowError(val rowNumber: Int, val field: String? = null, val message: String)

@Serializable
data class ImportPreview(val type: String, val totalRows: Int, val validRows: Int, val duplicateRows: Int, val errorRows: Int, val errors: List<ImportRowError>)

@Serializable
data class ImportCommit(
    val jobId: Long, val type: String, val status: String, val duplicateMode: String, val totalRows: Int,
    val successCount: Int, val skippedCount: Int, val errorCount: Int, val errors: List<ImportRowError>,
)

@Serializable data class PromotionItem(val studentId: Long, val result: String, val toClassId: Long? = null, val rollNo: String? = null)
@Serializable data class PromoteRequest(val toAcademicYear: String, val campusId: Long? = null, val items: List<PromotionItem>)

@Serializable
data class PromotionResultRow(val studentId: Long, val result: String, val completedEnrollmentId: Long? = null, val newEnrollmentId: Long? = null, val studentStatus: String)

@Serializable data class PromoteResponse(val toAcademicYear: String, val processed: Int, val results: List<PromotionResultRow>)
@Serializable data class RollbackResponse(val studentId: Long, val removedEnrollmentId: Long? = null, val reactivatedEnrollmentId: Long? = null, val studentStatus: String)

@Serializable
data class DuplicateSide(
    val guardianId: Long, val personId: Long, val name: String, val phone: String? = null, val photoUrl: String? = null,
    val students: List<String>, val hasLogin: Boolean, val hasDevice: Boolean = false,
)

@Serializable data class DuplicatePair(val winner: DuplicateSide, val loser: DuplicateSide, val confidence: String, val evidence: String)
@Serializable data class DuplicatesResponse(val pairs: List<DuplicatePair>)
@Serializable data class MergeRequest(val loserGuardianId: Long, val evidence: String? = null, val campusId: Long? = null)
@Serializable data class MergeResponse(val winnerGuardianId: Long, val studentsMoved: Int, val loginRevoked: Boolean)
@Serializable data class NotDuplicateRequest(val otherGuardianId: Long)

/** Two guardians marked "not the same person" (lower id first). */
data class DistinctGuardians(override val id: Long, override val orgId: Long, val a: Long, val b: Long) : Row

private val STUDENT_COLUMNS = listOf(
    "firstName", "lastName", "registrationNo", "className", "section", "academicYear", "rollNo", "gender", "dob",
    "phone", "email", "address", "fatherName", "fatherPhone", "aadhaarNo", "openingBalance",
)
private val TEACHER_COLUMNS = listOf(
    "firstName", "lastName", "employeeNo", "designation", "joiningDate", "status", "qualifications", "experience",
    "monthlySalary", "subjects", "photoUrl", "gender", "dob", "phone", "email", "address",
)

/** CSV lines into cells; double quotes wrap cells holding commas ("" is a quote). */
private fun parseCsv(text: String): List<List<String>> = text.lines().filter { it.isNotBlank() }.map { line ->
    val cells = mutableListOf<String>()
    val cell = StringBuilder()
    var quoted = false
    var i = 0
    while (i < line.length) {
        val ch = line[i]
        when {
            ch == '"' && quoted && line.getOrNull(i + 1) == '"' -> { cell.append('"'); i++ }
            ch == '"' -> quoted = !quoted
            ch == ',' && !quoted -> { cells += cell.toString().trim(); cell.clear() }
            else -> cell.append(ch)
        }
        i++
    }
    cells + cell.toString().trim()
}

/** One data row of an import: its spreadsheet row number (header = 1) and cells by column name. */
private class ImportRow(val number: Int, val cells: Map<String, String>) {
    operator fun get(name: String): String? = cells[name]?.takeIf { it.isNotBlank() }
}

/** A checked import: rows to write, rows already present, and the row errors. */
private class CheckedImport(val fresh: List<ImportRow>, val duplicates: List<ImportRow>, val errors: List<ImportRowError>, val total: Int)

private fun isDate(v: String?) = v == null || runCatching { LocalDate.parse(v) }.isSuccess

private fun Store.checkImport(orgId: Long, campusId: Long?, r: ImportRequest): CheckedImport {
    val table = parseCsv(r.csv)
    if (table.isEmpty()) invalid("csv", "The file is empty")
    val header = table.first()
    val teacher = r.type == "TEACHER"
    val required = if (teacher) listOf("firstName") else listOf("firstName", "registrationNo", "className", "academicYear")
    required.firstOrNull { it !in header }?.let { invalid("csv", "The header has no '$it' column") }
    val rows = table.drop(1).mapIndexed { i, cells -> ImportRow(i + 2, header.zip(cells).toMap()) }
    val errors = mutableListOf<ImportRowError>()
    val fresh = mutableListOf<ImportRow>()
    val duplicates = mutableListOf<ImportRow>()
    val seen = mutableSetOf<String>()
    rows.forEach { row ->
        fun err(field: String?, message: String) { errors.add(ImportRowError(row.number, field, message)) }
        required.firstOrNull { row[it] == null }?.let { return@forEach err(it, "$it is required") }
        row["gender"]?.let { if (it.uppercase() !in setOf("MALE", "FEMALE", "OTHER")) return@forEach err("gender", "gender is MALE, FEMALE or OTHER") }
        listOf("dob", "joiningDate").firstOrNull { !isDate(row[it]) }?.let { return@forEach err(it, "$it must be a yyyy-MM-dd date") }
        row["openingBalance"]?.let { if (it.toBigDecimalOrNull() == null) return@forEach err("openingBalance", "openingBalance must be an amount") }
        val key = if (teacher) row["employeeNo"] else row["registrationNo"]
        if (key != null && !seen.add(key)) return@forEach err(if (teacher) "employeeNo" else "registrationNo", "$key is repeated in this file")
        if (!teacher && importClass(orgId, campusId, row) == null) {
            return@forEach err("className", "No class '${listOfNotNull(row["className"], row["section"]).joinToString(" ")}' in ${row["academicYear"]}")
        }
        val exists = key != null && if (teacher) employees.of(orgId).any { it.employeeNo == key } else students.of(orgId).any { it.registrationNo == key }
        if (exists) duplicates += row else fresh += row
    }
    return CheckedImport(fresh, duplicates, errors, rows.size)
}

private fun Store.importClass(orgId: Long, campusId: Long?, row: ImportRow): SchoolClass? = classes.of(orgId).firstOrNull {
    (campusId == null || it.campusId == campusId) && it.academicYear == row["academicYear"] &&
        it.name.equals(row["className"], true) && it.section.orEmpty().equals(row["section"].orEmpty(), true)
}

private fun ImportRow.person() = Person(
    firstName = this["firstName"].orEmpty(), lastName = this["lastName"], dob = this["dob"], gender = this["gender"]?.uppercase(),
    photoUrl = this["photoUrl"], email = this["email"], phone = this["phone"], address = this["address"], nationalId = this["aadhaarNo"],
)

/** Writes one student row: a new student (with enrollment and father) or, for [existing], its update. */
private fun Store.importStudent(orgId: Long, campusId: Long?, row: ImportRow, existing: Student?) {
    val klass = importClass(orgId, campusId, row)!!
    if (existing != null) {
        students.put(existing.copy(person = row.person().copy(photoUrl = existing.person.photoUrl)))
        return
    }
    val number = students.of(orgId).size + 1
    val st = students.insert {
        Student(it, orgId, klass.campusId, "ADM%04d".format(number), row["registrationNo"], "ACTIVE", row.person(), today())
    }
    enrollments.insert { Enrollment(it, orgId, st.id, klass.id, klass.academicYear, row["rollNo"]) }
    // What the student owed before joining is billed as one charge.
    row["openingBalance"]?.takeIf { it.toBigDecimal().signum() > 0 }?.let { chargeInvoice(orgId, st.id, listOf(ChargeLineInput(name = "Opening balance", amount = it))) }
    row["fatherName"]?.let { name ->
        val g = guardians.insert {
            Guardian(it, orgId, Person(firstName = name.substringBefore(' '), lastName = name.substringAfter(' ', "").ifBlank { null }, phone = row["fatherPhone"]))
        }
        studentGuardians.insert { StudentGuardian(it, orgId, st.id, g.id, "FATHER", true) }
    }
}

/** Writes one teacher row: a new employee or, for [existing], its update. */
private fun Store.importTeacher(orgId: Long, campusId: Long, row: ImportRow, existing: Employee?) {
    val number = employees.of(orgId).size + 1
    val e = Employee(
        existing?.id ?: nextId(), orgId, existing?.campusId ?: campusId, row["employeeNo"] ?: "EMP%04d".format(number),
        row["designation"] ?: "Teacher", row["joiningDate"], row["status"]?.uppercase() ?: "ACTIVE", row["qualifications"], null,
        row["experience"], row["monthlySalary"], row["subjects"]?.split(';')?.map { it.trim() }?.filter { it.isNotEmpty() }.orEmpty(),
        row.person(),
    )
    employees.put(e)
}

private fun Store.side(g: Guardian): DuplicateSide {
    val kids = studentGuardians.of(g.orgId).filter { it.guardianId == g.id }.mapNotNull { students[it.studentId]?.person?.fullName }
    return DuplicateSide(g.id, g.id, g.person.fullName, g.person.phone, g.person.photoUrl, kids, users.all().any { it.guardianId == g.id && it.isActive })
}

private fun digits(phone: String?) = phone?.filter { it.isDigit() }?.takeLast(10)?.takeIf { it.length >= 6 }

/** Likely duplicate guardians: same phone (HIGH) or same name (MEDIUM); the one with more children is kept. */
private fun Store.duplicatePairs(orgId: Long, campusId: Long?): List<DuplicatePair> {
    val distinct = table<DistinctGuardians>("distinctGuardians").of(orgId).map { it.a to it.b }.toSet()
    val all = guardians.of(orgId).filter { g ->
        campusId == null || studentGuardians.of(orgId).any { it.guardianId == g.id && students[it.studentId]?.campusId == campusId }
    }
    return all.flatMapIndexed { i, a ->
        all.drop(i + 1).mapNotNull { b ->
            if ((a.id to b.id) in distinct) return@mapNotNull null
            val samePhone = digits(a.person.phone) != null && digits(a.person.phone) == digits(b.person.phone)
            val sameName = a.person.fullName.trim().equals(b.person.fullName.trim(), true)
            if (!samePhone && !sameName) return@mapNotNull null
            val (sa, sb) = side(a) to side(b)
            val (winner, loser) = if (sb.students.size > sa.students.size) sb to sa else sa to sb
            val evidence = listOfNotNull("same phone".takeIf { samePhone }, "same name".takeIf { sameName }).joinToString(" · ")
            DuplicatePair(winner, loser, if (samePhone) "HIGH" else "MEDIUM", evidence)
        }
    }
}

fun Route.studentToolsRoutes(store: Store) {
    get("imports/template") {
        val columns = if (call.qStr("type") == "TEACHER") TEACHER_COLUMNS else STUDENT_COLUMNS
        call.respondText(columns.joinToString(",") + "\n", ContentType.Text.CSV)
    }
    post("imports/validate") {
        val r = call.receive<ImportRequest>()
        val c = store.checkImport(call.session.orgId, r.campusId, r)
        call.respond(ImportPreview(r.type, c.total, c.fresh.size, c.duplicates.size, c.errors.map { it.rowNumber }.distinct().size, c.errors))
    }
    post("imports/commit") {
        val r = call.receive<ImportRequest>()
        val s = call.session
        val campusId = r.campusId ?: s.campusId ?: store.campuses.of(s.orgId).first().id
        val result = store.tx {
            val c = store.checkImport(s.orgId, r.campusId, r)
            val update = r.duplicateMode == "UPDATE"
            val writes = c.fresh + if (update) c.duplicates else emptyList()
            writes.forEach { row ->
                if (r.type == "TEACHER") {
                    store.importTeacher(s.orgId, campusId, row, store.employees.of(s.orgId).firstOrNull { it.employeeNo == row["employeeNo"] })
                } else {
                    store.importStudent(s.orgId, r.campusId, row, store.students.of(s.orgId).firstOrNull { it.registrationNo == row["registrationNo"] })
                }
            }
            ImportCommit(
                store.nextId(), r.type, "COMMITTED", r.duplicateMode, c.total, writes.size,
                if (update) 0 else c.duplicates.size, c.errors.map { it.rowNumber }.distinct().size, c.errors,
            )
        }
        call.respond(result)
    }

    post("students/promote") {
        val r = call.receive<PromoteRequest>()
        val s = call.session
        r.items.forEach { item ->
            store.students.require(s.orgId, item.studentId)
            if (item.result != "PASSED_OUT") {
                val to = item.toClassId?.let { store.classes.find(s.orgId, it) } ?: invalid("toClassId", "Choose the class to move into")
                if (to.academicYear != r.toAcademicYear) invalid("toClassId", "${to.label} is not a ${r.toAcademicYear} class")
            }
        }
        val rows = store.tx {
            r.items.map { item ->
                val current = store.enrollments.all().lastOrNull { it.studentId == item.studentId && it.status == "ACTIVE" }
                val completed = current?.let { store.enrollments.put(it.copy(status = "COMPLETED", result = item.result)) }
                val next = item.toClassId?.takeIf { item.result != "PASSED_OUT" }?.let { classId ->
                    store.enrollments.insert { Enrollment(it, s.orgId, item.studentId, classId, r.toAcademicYear, item.rollNo) }
                }
                val st = store.students.update(s.orgId, item.studentId) { it.copy(status = if (item.result == "PASSED_OUT") "ALUMNI" else "ACTIVE") }
                PromotionResultRow(item.studentId, item.result, completed?.id, next?.id, st.status)
            }
        }
        call.respond(PromoteResponse(r.toAcademicYear, rows.size, rows))
    }
    post("students/{studentId}/promote/rollback") {
        val s = call.session
        val st = store.students.require(s.orgId, call.idParam("studentId"))
        val result = store.tx {
            val mine = store.enrollments.all().filter { it.studentId == st.id }
            val completed = mine.lastOrNull { it.status == "COMPLETED" } ?: conflict("This student has no promotion to undo")
            val newer = mine.lastOrNull { it.id > completed.id && it.status == "ACTIVE" }
            newer?.let { store.enrollments.remove(it.id) }
            store.enrollments.put(completed.copy(status = "ACTIVE", result = "PENDING"))
            val back = store.students.update(s.orgId, st.id) { it.copy(status = "ACTIVE") }
            RollbackResponse(st.id, newer?.id, completed.id, back.status)
        }
        call.respond(result)
    }

    get("guardians/duplicates") {
        call.respond(DuplicatesResponse(store.duplicatePairs(call.session.orgId, call.qLong("campusId"))))
    }
    post("guardians/{winnerId}/merge") {
        val r = call.receive<MergeRequest>()
        val s = call.session
        val winner = store.guardians.require(s.orgId, call.idParam("winnerId"))
        val loser = store.guardians.require(s.orgId, r.loserGuardianId)
        if (winner.id == loser.id) invalid("loserGuardianId", "Choose two different guardians")
        val result = store.tx {
            var moved = 0
            store.studentGuardians.of(s.orgId).filter { it.guardianId == loser.id }.forEach { link ->
                store.studentGuardians.remove(link.id)
                if (store.guardianLinks(link.studentId).none { it.guardianId == winner.id }) {
                    store.studentGuardians.put(link.copy(guardianId = winner.id))
                    moved++
                }
            }
            val logins = store.users.all().filter { it.guardianId == loser.id && it.isActive }
            logins.forEach { store.users.put(it.copy(isActive = false)) }
            store.guardians.remove(loser.id)
            MergeResponse(winner.id, moved, logins.isNotEmpty())
        }
        call.respond(result)
    }
    post("guardians/{guardianId}/not-duplicate") {
        val r = call.receive<NotDuplicateRequest>()
        val s = call.session
        val a = store.guardians.require(s.orgId, call.idParam("guardianId")).id
        val b = store.guardians.require(s.orgId, r.otherGuardianId).id
        store.table<DistinctGuardians>("distinctGuardians").insert { DistinctGuardians(it, s.orgId, minOf(a, b), maxOf(a, b)) }
        call.respond(HttpStatusCode.NoContent)
    }
}
