// Stand-in for the school's REST server (not part of the product): its in-memory data.
package stubs.server

/*
 * Store API for the area files (FeesRoutes.kt, ExamsRoutes.kt, ...):
 * - `store.nextId()`: a fresh Long id (one sequence for every table).
 * - `store.table<MyRow>("myRows")`: the named Table of an area, made on first use, so an area keeps
 *   its rows without editing this file. Rows implement [Row] (`id`, `orgId`); keep them immutable
 *   data classes (@Serializable when sent as they are: extra fields like orgId are ignored by the client).
 * - Table: `insert { id -> row }`, `get(id)`, `find(orgId, id)`, `require(orgId, id)` (404 if absent),
 *   `of(orgId)` (rows of a school in id order), `all()`, `put(row)`, `update(orgId, id) { it.copy(...) }`,
 *   `remove(id)`.
 * - `store.tx { ... }`: runs a block under the store's lock (read-modify-write over several rows).
 * - Core tables below: organizations, campuses, bankAccounts, users, classes, students, guardians,
 *   studentGuardians, enrollments, documents, employees, paymentNotices; uploads by name; tokens,
 *   resetCodes (email -> code of forgot-password), claimCodes (code -> guardian).
 * - Hooks the fees area sets in its routes function: `store.balanceOf`, `classCollectedThisMonth`, `copyClassFees`,
 *   `billAdmission`, `syncTuitionHead` (see below).
 * Shared lookups: `store.currentClass(studentId)`, `store.classStudents(class)`, `store.guardianLinks(studentId)`,
 *   `store.studentSummary(student)`, `store.classJson(class)`, `store.employeeSummary(employee)`, `store.loginOf(employeeId)`,
 *   `Person.fullName`, `SchoolClass.label`, `Employee.isTeacher`; `Perms.forRole(role)`; `store.issueTokens(userId)`.
 * Wiring: add `fun Route.xxxRoutes(store: Store)` in its own file and one call in `withSession(store) { ... }`
 *   of StubServer.kt (public paths go beside `publicAuthRoutes`).
 * In a route (Http.kt): `call.session` (user, orgId, campusId, can(permission)), `call.qLong/qInt/qStr/qBool`,
 * `call.idParam("id")`, `call.paged(list)` -> Page {data,page,size,total}; errors (thrown, answered as the envelope)
 * `notFound()`, `conflict(msg)`, `invalid(field, msg)` (422), `forbidden()`, `unauthorized()`; `money(x)` ("0.00") /
 * `"12.5".toMoney()`, `today()` (yyyy-MM-dd), `nowStamp()` (ISO with offset), `htmlPage(title, listOf(label to value))`
 * for `call.respondText(html, ContentType.Text.Html)`. Bodiless answers: `call.respond(HttpStatusCode.NoContent)`.
 */

import java.math.BigDecimal
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentSkipListMap
import java.util.concurrent.atomic.AtomicLong
import kotlinx.serialization.Serializable

/** A stored row of one school. */
interface Row {
    val id: Long
    val orgId: Long
}

class Table<T : Row>(private val store: Store) {
    private val rows = ConcurrentSkipListMap<Long, T>()

    fun insert(make: (Long) -> T): T = make(store.nextId()).also { rows[it.id] = it }
    fun put(row: T): T = row.also { rows[it.id] = it }
    operator fun get(id: Long): T? = rows[id]
    fun find(orgId: Long, id: Long): T? = rows[id]?.takeIf { it.orgId == orgId }
    fun require(orgId: Long, id: Long): T = find(orgId, id) ?: notFound()
    fun all(): List<T> = rows.values.toList()
    fun of(orgId: Long): List<T> = rows.values.filter { it.orgId == orgId }
    fun update(orgId: Long, id: Long, change: (T) -> T): T = store.tx { put(change(require(orgId, id))) }
    fun remove(id: Long): T? = rows.remove(id)
}

class Store(val desktopVersion: String = "1.0.0") {
    private val seq = AtomicLong(0)
    private val tables = ConcurrentHashMap<String, Table<*>>()

    fun nextId(): Long = seq.incrementAndGet()
    fun <R> tx(block: () -> R): R = synchronized(this) { block() }

    @Suppress("UNCHECKED_CAST")
    fun <T : Row> table(name: String): Table<T> = tables.getOrPut(name) { Table<T>(this) } as Table<T>

    val organizations = table<Org>("organizations")
    val campuses = table<Campus>("campuses")
    val bankAccounts = table<BankAccount>("bankAccounts")
    val users = table<User>("users")
    val classes = table<SchoolClass>("classes")
    val students = table<Student>("students")
    val guardians = table<Guardian>("guardians")
    val studentGuardians = table<StudentGuardian>("studentGuardians")
    val enrollments = table<Enrollment>("enrollments")
    val documents = table<StudentDocument>("documents")
    val employees = table<Employee>("employees")
    val paymentNotices = table<PaymentNotice>("paymentNotices")

    val uploads = ConcurrentHashMap<String, Upload>()
    val tokens = ConcurrentHashMap<String, Token>()
    val resetCodes = ConcurrentHashMap<String, String>()
    val claimCodes = ConcurrentHashMap<String, ClaimCode>()

    // Hooks the fees area replaces (until then: nothing billed, nothing collected).
    /** A student's current balance (positive = due). */
    @Volatile var balanceOf: (studentId: Long) -> BigDecimal = { BigDecimal.ZERO }
    /** Payments collected this month for a class's students. */
    @Volatile var classCollectedThisMonth: (classId: Long) -> BigDecimal = { BigDecimal.ZERO }
    /** Copies a class's fee heads to its roll-forward copy; the number copied. */
    @Volatile var copyClassFees: (fromClassId: Long, toClassId: Long) -> Int = { _, _ -> 0 }
    /** After an admission with `billAdmissionFees`: bills the one-time fee heads. */
    @Volatile var billAdmission: (studentId: Long) -> Unit = { }
    /** After a class is created or edited: its monthly "Tuition fee" head follows the class's monthly tuition fee. */
    @Volatile var syncTuitionHead: (classId: Long) -> Unit = { }
}

class Upload(val bytes: ByteArray, val contentType: String)
data class Token(val userId: Long, val refresh: Boolean, val pair: String)
data class ClaimCode(val guardianId: Long, val orgId: Long, val expiresAt: String)

@Serializable
data class Org(
    override val id: Long,
    val name: String,
    val code: String,
    val tagline: String? = null,
    val phone: String? = null,
    val website: String? = null,
    val address: String? = null,
    val country: String? = null,
    val logoUrl: String? = null,
    val affiliationNo: String? = null,
    val feeCollectionFrequency: String? = null,
    val discountType: String? = null,
    val receiptThermalWidth: String? = null,
    val studentRules: String? = null,
    val employeeRules: String? = null,
    val studentRulesFormat: String = "PLAIN",
    val employeeRulesFormat: String = "PLAIN",
) : Row {
    override val orgId: Long get() = id
}

@Serializable
data class Campus(
    override val id: Long,
    val organizationId: Long,
    val name: String,
    val code: String,
    val address: String? = null,
    val parentCampusId: Long? = null,
) : Row {
    override val orgId: Long get() = organizationId
}

@Serializable
data class BankAccount(
    override val id: Long,
    override val orgId: Long,
    val bankName: String,
    val accountNumber: String,
    val branchAddress: String? = null,
    val logoUrl: String? = null,
    val instructions: String? = null,
    val upiVpa: String? = null,
) : Row

/** A login: staff (role, permissions) or a parent (role GUARDIAN, [guardianId]). */
data class User(
    override val id: Long,
    override val orgId: Long,
    val email: String?,
    val password: String?,
    val role: String,
    val campusId: Long?,
    val permissions: List<String>,
    val mustChangePassword: Boolean = false,
    val isActive: Boolean = true,
    val employeeId: Long? = null,
    val guardianId: Long? = null,
    val lastLoginAt: String? = null,
) : Row

@Serializable
data class Person(
    val firstName: String = "",
    val lastName: String? = null,
    val dob: String? = null,
    val gender: String? = null,
    val photoUrl: String? = null,
    val email: String? = null,
    val phone: String? = null,
    val address: String? = null,
    val nationalId: String? = null,
    val religion: String? = null,
    val bloodGroup: String? = null,
) {
    val fullName: String get() = listOfNotNull(firstName, lastName?.takeIf { it.isNotBlank() }).joinToString(" ")

    /** This person's fields, the [old] ones where this has none. */
    fun over(old: Person) = Person(
        firstName.ifBlank { old.firstName }, lastName ?: old.lastName, dob ?: old.dob, gender ?: old.gender,
        photoUrl ?: old.photoUrl, email ?: old.email, phone ?: old.phone, address ?: old.address,
        nationalId ?: old.nationalId, religion ?: old.religion, bloodGroup ?: old.bloodGroup,
    )
}

data class SchoolClass(
    override val id: Long,
    override val orgId: Long,
    val campusId: Long,
    val name: String,
    val section: String?,
    val academicYear: String,
    val classTeacherId: Long?,
    val monthlyTuitionFee: String?,
) : Row {
    val label: String get() = listOfNotNull(name, section?.takeIf { it.isNotBlank() }).joinToString(" ")
}

data class Student(
    override val id: Long,
    override val orgId: Long,
    val campusId: Long,
    val admissionNo: String,
    val registrationNo: String?,
    val status: String,
    val person: Person,
    val admissionDate: String?,
    val isOrphan: Boolean = false,
    val previousSchool: String? = null,
    val previousRollNo: String? = null,
    val disability: String? = null,
    val notes: String? = null,
    val concessionPercent: String? = null,
    val smsOptIn: Boolean = true,
) : Row {
    /** The number the program shows for the student: the registration number when there is one, else the admission number. */
    val shownNo: String get() = registrationNo?.takeIf { it.isNotBlank() } ?: admissionNo
}

data class Guardian(
    override val id: Long,
    override val orgId: Long,
    val person: Person,
    val occupation: String? = null,
    val education: String? = null,
    val profession: String? = null,
    val income: String? = null,
    val whatsappOptIn: Boolean = false,
    val smsOptIn: Boolean = true,
) : Row

data class StudentGuardian(
    override val id: Long,
    override val orgId: Long,
    val studentId: Long,
    val guardianId: Long,
    val relation: String,
    val isPrimary: Boolean,
) : Row

/** status ACTIVE / WITHDRAWN / COMPLETED; result PENDING / PROMOTED / ... */
@Serializable
data class Enrollment(
    override val id: Long,
    override val orgId: Long,
    val studentId: Long,
    val classId: Long,
    val academicYear: String,
    val rollNo: String? = null,
    val result: String = "PENDING",
    val status: String = "ACTIVE",
) : Row

@Serializable
data class StudentDocument(
    override val id: Long,
    override val orgId: Long,
    val studentId: Long,
    val docType: String,
    val fileUrl: String,
    val fileName: String? = null,
    val updatedAt: String? = null,
    val updatedByName: String? = null,
) : Row

data class Employee(
    override val id: Long,
    override val orgId: Long,
    val campusId: Long,
    val employeeNo: String,
    val designation: String,
    val joiningDate: String?,
    val status: String,
    val qualifications: String?,
    val fatherOrHusbandName: String?,
    val experience: String?,
    val monthlySalary: String?,
    val subjects: List<String>,
    val person: Person,
) : Row {
    val isTeacher: Boolean get() = designation.equals("Teacher", ignoreCase = true)
}

data class PaymentNotice(
    override val id: Long,
    override val orgId: Long,
    val reference: String,
    val amount: String?,
    val at: String,
) : Row
