/*
 * Defines string capability keys, each constant's value being its own name, and legacyFallbackFor
 * maps a role string to a fixed set of them. Role matching is exact and case-sensitive, and any
 * role other than SUPER_ADMIN, CAMPUS_ADMIN, OFFICE_STAFF, TEACHER or ACCOUNTANT yields an empty
 * set. The login checks in PermissionsKt test several of these keys to choose the teaching, staff
 * or parent window.
 */
package online.renlenex.app.core.session

import kotlin.collections.emptySet
import kotlin.collections.setOf

/**
 * Capability keys used to decide what the client shows.
 */
object Permissions {
    /**
     * MANAGE_ORGANIZATION is in the SUPER_ADMIN fallback set only. Holding it or MANAGE_USERS
     * keeps a user out of the staff window in PermissionsKt.
     */
    const val MANAGE_ORGANIZATION = "MANAGE_ORGANIZATION"
    const val MANAGE_USERS = "MANAGE_USERS"
    /**
     * No fallback set includes MANAGE_SUBSCRIPTION, so a role that relies on legacyFallbackFor
     * never receives it.
     */
    const val MANAGE_SUBSCRIPTION = "MANAGE_SUBSCRIPTION"

    // Student management
    const val CREATE_EDIT_STUDENTS = "CREATE_EDIT_STUDENTS"
    /**
     * UPDATE_STUDENT_DOCUMENTS likewise appears in none of the fallback sets.
     */
    const val UPDATE_STUDENT_DOCUMENTS = "UPDATE_STUDENT_DOCUMENTS"
    const val VIEW_STUDENTS = "VIEW_STUDENTS"
    const val PROMOTE_TRANSFER_STUDENTS = "PROMOTE_TRANSFER_STUDENTS"

    // Finance
    const val CONFIGURE_FEES = "CONFIGURE_FEES"
    /**
     * COLLECT_PAYMENT is one of the office capabilities in PermissionsKt, so holding it rules out
     * the teaching window. The four-key ACCOUNTANT fallback set includes it.
     */
    const val COLLECT_PAYMENT = "COLLECT_PAYMENT"
    const val VIEW_LEDGER = "VIEW_LEDGER"
    const val VIEW_CLASS_DUES = "VIEW_CLASS_DUES"
    const val MANAGE_EMPLOYEES = "MANAGE_EMPLOYEES"
    const val BULK_UPLOAD = "BULK_UPLOAD"
    /**
     * Only SUPER_ADMIN gets VIEW_CROSS_CAMPUS_REPORTS by fallback.
     */
    const val VIEW_CROSS_CAMPUS_REPORTS = "VIEW_CROSS_CAMPUS_REPORTS"

    // Attendance + certificates
    const val MARK_ATTENDANCE = "MARK_ATTENDANCE"
    /**
     * The teaching window needs MARK_ATTENDANCE or VIEW_ATTENDANCE. The TEACHER fallback set has
     * both and none of the office capabilities.
     */
    const val VIEW_ATTENDANCE = "VIEW_ATTENDANCE"
    const val ISSUE_CERTIFICATES = "ISSUE_CERTIFICATES"
    const val MANAGE_CERTIFICATES = "MANAGE_CERTIFICATES"

    // Communication
    const val SEND_ANNOUNCEMENTS = "SEND_ANNOUNCEMENTS"
    const val SEND_ALERTS = "SEND_ALERTS"
    const val MESSAGE_PARENTS = "MESSAGE_PARENTS"
    const val MANAGE_MESSAGING = "MANAGE_MESSAGING"

    // Academics — exams + marks
    const val VIEW_MARKS = "VIEW_MARKS"
    const val ENTER_MARKS = "ENTER_MARKS"
    const val MANAGE_EXAMS = "MANAGE_EXAMS"

    // Timetable
    const val VIEW_TIMETABLE = "VIEW_TIMETABLE"
    /**
     * From here to the end of the object, the timetable, transport, homework, payroll, library and
     * store keys are in no fallback set.
     */
    const val MANAGE_TIMETABLE = "MANAGE_TIMETABLE"

    // Transport
    const val VIEW_TRANSPORT = "VIEW_TRANSPORT"
    const val MANAGE_TRANSPORT = "MANAGE_TRANSPORT"
    const val VIEW_CLASS_TRANSPORT = "VIEW_CLASS_TRANSPORT"

    // Homework
    const val ASSIGN_HOMEWORK = "ASSIGN_HOMEWORK"
    const val MANAGE_HOMEWORK = "MANAGE_HOMEWORK"

    // Payroll
    const val MANAGE_PAYROLL = "MANAGE_PAYROLL"
    const val PAY_SALARIES = "PAY_SALARIES"

    // Library
    const val MANAGE_LIBRARY = "MANAGE_LIBRARY"

    // Store
    const val MANAGE_STORE = "MANAGE_STORE"
    const val VIEW_STORE_COSTS = "VIEW_STORE_COSTS"

    /** Fallback capability sets bundled per role; unknown roles get an empty set. */
    fun legacyFallbackFor(role: String): Set<String> = when (role) {
        "SUPER_ADMIN" -> setOf(
            MANAGE_ORGANIZATION, MANAGE_USERS,
            CREATE_EDIT_STUDENTS, VIEW_STUDENTS, PROMOTE_TRANSFER_STUDENTS,
            CONFIGURE_FEES, COLLECT_PAYMENT, VIEW_LEDGER, VIEW_CLASS_DUES, MANAGE_EMPLOYEES, BULK_UPLOAD,
            VIEW_CROSS_CAMPUS_REPORTS,
            MARK_ATTENDANCE, VIEW_ATTENDANCE, ISSUE_CERTIFICATES, MANAGE_CERTIFICATES,
            MANAGE_MESSAGING, SEND_ANNOUNCEMENTS, SEND_ALERTS, MESSAGE_PARENTS,
            VIEW_MARKS, ENTER_MARKS, MANAGE_EXAMS,
        )
        "CAMPUS_ADMIN" -> setOf(
            MANAGE_USERS,
            CREATE_EDIT_STUDENTS, VIEW_STUDENTS, PROMOTE_TRANSFER_STUDENTS,
            CONFIGURE_FEES, COLLECT_PAYMENT, VIEW_LEDGER, VIEW_CLASS_DUES, MANAGE_EMPLOYEES, BULK_UPLOAD,
            MARK_ATTENDANCE, VIEW_ATTENDANCE, ISSUE_CERTIFICATES, MANAGE_CERTIFICATES,
            SEND_ANNOUNCEMENTS, SEND_ALERTS, MESSAGE_PARENTS, MANAGE_MESSAGING,
            VIEW_MARKS, ENTER_MARKS, MANAGE_EXAMS,
        )
        "OFFICE_STAFF" -> setOf(
            CREATE_EDIT_STUDENTS, VIEW_STUDENTS,
            COLLECT_PAYMENT, VIEW_LEDGER, VIEW_CLASS_DUES, MANAGE_EMPLOYEES, BULK_UPLOAD,
            MARK_ATTENDANCE, VIEW_ATTENDANCE, ISSUE_CERTIFICATES,
            SEND_ALERTS, MESSAGE_PARENTS, VIEW_MARKS,
        )
        "TEACHER" -> setOf(VIEW_STUDENTS, MARK_ATTENDANCE, VIEW_ATTENDANCE, VIEW_MARKS, ENTER_MARKS, VIEW_CLASS_DUES, MESSAGE_PARENTS)
        "ACCOUNTANT" -> setOf(VIEW_STUDENTS, COLLECT_PAYMENT, VIEW_LEDGER, VIEW_CLASS_DUES)
        else -> emptySet()
    }
}
