/*
 * Defines every screen route as a sealed set of singleton objects, each with a route pattern
 * string whose braced placeholders name its arguments. Parameterised screens also carry ARG_
 * constants that match those placeholder names, and routeFor builders that fill the placeholders
 * with concrete values. The pattern is the form a navigation graph registers, and routeFor output
 * is what callers navigate to, so both must keep the same segments and argument names. Required
 * arguments are path segments and optional ones are query parameters. An absent optional id is
 * either left out of the route or sent as a sentinel such as -1 or 0, depending on the
 * destination.
 */
package online.renlenex.app.core.navigation

/**
 * Typed navigation destinations with their route patterns and route builders.
 */
sealed interface Destination {
    /**
     * The pattern for this destination; any braced placeholder in it must match the name held in
     * the object's ARG_ constant.
     */
    val route: String

    /**
     * For destinations without placeholders, route is both the pattern to register and the exact
     * string to navigate to.
     */
    data object Welcome : Destination { override val route = "welcome" }
    data object Login : Destination { override val route = "login" }
    data object Register : Destination { override val route = "register" }
    data object ParentClaim : Destination { override val route = "parent/claim" }
    data object ForgotPassword : Destination { override val route = "forgot-password" }
    data object BranchSelection : Destination { override val route = "branches" }
    data object ChangePassword : Destination { override val route = "change-password" }
    data object DeleteAccount : Destination { override val route = "delete-account" }
    data object Subscription : Destination { override val route = "subscription" }
    data object Home : Destination { override val route = "home" }
    /**
     * routeFor(null) returns "students/add" with no query at all, while routeFor(7) returns
     * "students/add?classId=7". The receiver therefore sees a missing classId rather than a
     * sentinel, unlike StoreIssue.
     */
    data object AddStudent : Destination {
        override val route = "students/add?classId={classId}"
        fun routeFor(classId: Long? = null) =
            if (classId != null) "students/add?classId=$classId" else "students/add"
        const val ARG_CLASS_ID = "classId"
    }
    data object BulkUploadStudents : Destination { override val route = "bulk-upload/students" }
    data object BulkUploadTeachers : Destination { override val route = "bulk-upload/teachers" }
    data object Promotion : Destination { override val route = "students/promote" }
    data object DuplicateGuardians : Destination { override val route = "students/duplicates" }
    data object LeaversWithDues : Destination { override val route = "students/left-with-dues" }
    /**
     * For example, routeFor(42) gives "students/42", which fills the one-segment pattern under the
     * same "students/" prefix that literal routes such as "students/add" also use.
     */
    data object StudentDetail : Destination {
        override val route = "students/{id}"
        const val ARG_ID = "id"
        fun routeFor(id: Long) = "students/$id"
    }
    data object EditStudent : Destination {
        override val route = "students/{id}/edit"
        const val ARG_ID = "id"
        fun routeFor(id: Long) = "students/$id/edit"
    }

    /**
     * The thread is keyed by student id, so each student maps to one route, for example
     * routeFor(5) gives "messaging/thread/5".
     */
    data object MessageThread : Destination {
        override val route = "messaging/thread/{studentId}"
        const val ARG_STUDENT_ID = "studentId"
        fun routeFor(studentId: Long) = "messaging/thread/$studentId"
    }

    data object AddStaff : Destination { override val route = "staff/add" }
    data object StaffDetail : Destination {
        override val route = "staff/{id}"
        const val ARG_ID = "id"
        fun routeFor(id: Long) = "staff/$id"
    }
    data object PayrollRun : Destination {
        override val route = "payroll/runs/{id}"
        const val ARG_ID = "id"
        fun routeFor(id: Long) = "payroll/runs/$id"
    }
    data object MyPayslips : Destination { override val route = "me/payslips" }

    data object StoreItems : Destination { override val route = "store/items" }
    data object StoreItem : Destination {
        override val route = "store/items/{id}"
        const val ARG_ID = "id"
        fun routeFor(id: Long) = "store/items/$id"
    }
    data object StoreKits : Destination { override val route = "store/kits" }
    /**
     * Unlike AddStudent, the kitId query is always present, so receivers must read -1 as "no kit",
     * for example routeFor() gives "store/issue?kitId=-1".
     */
    data object StoreIssue : Destination {
        override val route = "store/issue?kitId={kitId}"
        const val ARG_KIT_ID = "kitId"
        /** A null kitId is sent as -1. */
        fun routeFor(kitId: Long? = null) = "store/issue?kitId=${kitId ?: -1L}"
    }
    data object StoreDeliveries : Destination { override val route = "store/deliveries" }
    data object StoreReport : Destination { override val route = "store/report" }

    data object LibraryCatalogue : Destination { override val route = "library/catalogue" }
    data object MyBooks : Destination { override val route = "me/library" }


    data object LibraryOverdue : Destination { override val route = "library/overdue" }

    data object EditStaff : Destination {
        override val route = "staff/{id}/edit"
        const val ARG_ID = "id"
        fun routeFor(id: Long) = "staff/$id/edit"
    }
    data object StudentAttendance : Destination { override val route = "attendance/students" }
    data object StaffAttendance : Destination { override val route = "attendance/staff" }

    data object ClassTimetable : Destination {
        override val route = "timetable/class/{classId}"
        const val ARG_CLASS_ID = "classId"
        fun routeFor(classId: Long) = "timetable/class/$classId"
    }

    data object SchoolDay : Destination { override val route = "timetable/school-day" }
    data object SchoolCalendar : Destination { override val route = "timetable/calendar" }

    /**
     * The edit flag is a required path segment rather than a query. The Boolean is rendered by
     * string templating, so routeFor(5, true) gives "transport/route/5/true", and the receiver
     * must parse "true" or "false".
     */
    data object TransportRoute : Destination {
        override val route = "transport/route/{routeId}/{edit}"
        const val ARG_ROUTE_ID = "routeId"
        const val ARG_EDIT = "edit"
        fun routeFor(routeId: Long, edit: Boolean = false) = "transport/route/$routeId/$edit"
    }

    data object HomeworkForClass : Destination {
        override val route = "homework/class/{classId}"
        const val ARG_CLASS_ID = "classId"
        fun routeFor(classId: Long) = "homework/class/$classId"
    }

    data object TransportFares : Destination { override val route = "transport/fares" }
    data object TransportVehicles : Destination { override val route = "transport/vehicles" }


    data object MyWeek : Destination { override val route = "timetable/my-week" }

    /**
     * TeacherWeek and Cover both take a teacherId path argument but sit under different prefixes,
     * so the same id opens different screens.
     */
    data object TeacherWeek : Destination {
        override val route = "timetable/teacher/{teacherId}"
        const val ARG_TEACHER_ID = "teacherId"
        fun routeFor(teacherId: Long) = "timetable/teacher/$teacherId"
    }

    data object Cover : Destination {
        override val route = "timetable/cover/{teacherId}"
        const val ARG_TEACHER_ID = "teacherId"
        fun routeFor(teacherId: Long) = "timetable/cover/$teacherId"
    }

    data object FreeTeachers : Destination { override val route = "timetable/free-teachers" }
    data object FinalResult : Destination { override val route = "exams/final-result" }
    data object PassRule : Destination { override val route = "exams/pass-rule" }

    data object NewExam : Destination { override val route = "exams/new" }
    /**
     * The pattern has the same two-segment shape as literal exam routes such as "exams/new" and
     * "exams/subjects"; routeFor(4) gives "exams/4".
     */
    data object ExamDetail : Destination {
        override val route = "exams/{examId}"
        const val ARG_EXAM_ID = "examId"
        fun routeFor(examId: Long) = "exams/$examId"
    }
    data object AddExamClasses : Destination {
        override val route = "exams/{examId}/add-classes"
        const val ARG_EXAM_ID = "examId"
        fun routeFor(examId: Long) = "exams/$examId/add-classes"
    }
    /**
     * Two required path arguments are filled in order: routeFor(2, 11) gives
     * "exams/2/classes/11/papers".
     */
    data object ExamPapers : Destination {
        override val route = "exams/{examId}/classes/{classId}/papers"
        const val ARG_EXAM_ID = "examId"
        const val ARG_CLASS_ID = "classId"
        fun routeFor(examId: Long, classId: Long) = "exams/$examId/classes/$classId/papers"
    }
    /**
     * Combines required path arguments with an optional query argument. For example, routeFor(3,
     * 9) gives "exams/3/classes/9/marks?paperId=-1", and routeFor(3, 9, 20) gives
     * "...marks?paperId=20".
     */
    data object MarksEntry : Destination {
        override val route = "exams/{examId}/classes/{classId}/marks?paperId={paperId}"
        const val ARG_EXAM_ID = "examId"
        const val ARG_CLASS_ID = "classId"
        const val ARG_PAPER_ID = "paperId"
        /** A null paperId is sent as -1. */
        fun routeFor(examId: Long, classId: Long, paperId: Long? = null) =
            "exams/$examId/classes/$classId/marks?paperId=${paperId ?: -1L}"
    }
    /**
     * The route lives under the "students/" prefix but names its argument studentId, not id as
     * StudentDetail and EditStudent do.
     */
    data object ReportCard : Destination {
        override val route = "students/{studentId}/report-card"
        const val ARG_STUDENT_ID = "studentId"
        fun routeFor(studentId: Long) = "students/$studentId/report-card"
    }
    data object Subjects : Destination { override val route = "exams/subjects" }

    /**
     * Sits under "subjects/" rather than the "exams/" prefix used by the Subjects list route.
     */
    data object SubjectEdit : Destination {
        override val route = "subjects/{subjectId}"
        const val ARG_SUBJECT_ID = "subjectId"
        fun routeFor(subjectId: Long) = "subjects/$subjectId"
    }
    data object SubjectsByClass : Destination { override val route = "exams/class-subjects" }
    data object StudentSubjects : Destination { override val route = "exams/student-subjects" }
    data object Schemes : Destination { override val route = "exams/schemes" }
    /**
     * schemeId is a required path segment with no default, so callers must pass it explicitly.
     * routeFor(null) gives "exams/schemes/0", which differs from the list route "exams/schemes"
     * used by Schemes.
     */
    data object SchemeEditor : Destination {
        override val route = "exams/schemes/{schemeId}"
        const val ARG_SCHEME_ID = "schemeId"
        /** A null schemeId is sent as 0. */
        fun routeFor(schemeId: Long?) = "exams/schemes/${schemeId ?: 0L}"
    }
    data object ExamCandidates : Destination {
        override val route = "exams/{examId}/candidates"
        const val ARG_EXAM_ID = "examId"
        fun routeFor(examId: Long) = "exams/$examId/candidates"
    }
    data object ResultRuns : Destination { override val route = "exams/result-runs" }
    data object GradeScale : Destination { override val route = "exams/grading" }
    data object BoardSetup : Destination { override val route = "exams/board" }

    data object AddClass : Destination { override val route = "classes/add" }
    /**
     * The class screens share the "classes/{id}" prefix and the ARG_ID name "id", and differ only
     * by their trailing segment (none, assign, edit, fees).
     */
    data object ClassDetail : Destination {
        override val route = "classes/{id}"
        const val ARG_ID = "id"
        fun routeFor(id: Long) = "classes/$id"
    }
    data object AssignStudents : Destination {
        override val route = "classes/{id}/assign"
        const val ARG_ID = "id"
        fun routeFor(id: Long) = "classes/$id/assign"
    }
    data object EditClass : Destination {
        override val route = "classes/{id}/edit"
        const val ARG_ID = "id"
        fun routeFor(id: Long) = "classes/$id/edit"
    }
    data object FeeStructure : Destination {
        override val route = "classes/{id}/fees"
        const val ARG_ID = "id"
        fun routeFor(id: Long) = "classes/$id/fees"
    }
    /**
     * Takes no arguments, unlike FeeStructure, which needs a class id in its path.
     */
    data object FeeStructureClassPicker : Destination {
        override val route = "fees/structures"
    }
    data object FeePlan : Destination { override val route = "fees/plan" }
    data object PublishInvoices : Destination { override val route = "fees/publish" }
    data object Invoices : Destination { override val route = "fees/invoices" }
    data object CollectFees : Destination { override val route = "fees/collect" }
    data object Collections : Destination { override val route = "fees/collections" }
    data object NonPayers : Destination { override val route = "fees/non-payers" }

    data object OrganizationProfile : Destination { override val route = "organization/profile" }
    data object EditOrganization : Destination { override val route = "organization/edit" }
    data object FeePreferences : Destination { override val route = "organization/fee-preferences" }
    data object BankAccounts : Destination { override val route = "organization/bank-accounts" }
    data object OptionalServices : Destination { override val route = "organization/optional-services" }
    data object ChargeItems : Destination { override val route = "fees/charge-items" }
    /**
     * Behaves like AddStudent: routeFor(null) drops the query and returns
     * "organization/bank-accounts/edit", while routeFor(3) appends "?bankId=3".
     */
    data object AddEditBank : Destination {
        override val route = "organization/bank-accounts/edit?bankId={bankId}"
        const val ARG_BANK_ID = "bankId"
        fun routeFor(bankId: Long? = null) =
            if (bankId != null) "organization/bank-accounts/edit?bankId=$bankId"
            else "organization/bank-accounts/edit"
    }
    data object Rules : Destination { override val route = "organization/rules" }
    data object Users : Destination { override val route = "organization/users" }

    /**
     * Both query arguments are always sent, with -1 for each one absent. routeFor() gives
     * "certificates/issue?studentId=-1&employeeId=-1", and routeFor(studentId = 12) gives
     * "certificates/issue?studentId=12&employeeId=-1".
     */
    data object IssueCertificate : Destination {
        override val route = "certificates/issue?studentId={studentId}&employeeId={employeeId}"
        const val ARG_STUDENT_ID = "studentId"
        const val ARG_EMPLOYEE_ID = "employeeId"
        fun routeFor(studentId: Long? = null, employeeId: Long? = null) =
            "certificates/issue?studentId=${studentId ?: -1L}&employeeId=${employeeId ?: -1L}"
    }

    /**
     * classId uses the -1 sentinel while subject is a free string placed into the query text
     * unchanged. The defaults give "idcards?classId=-1&subject=STUDENTS".
     */
    data object IdCards : Destination {
        override val route = "idcards?classId={classId}&subject={subject}"
        const val ARG_CLASS_ID = "classId"
        const val ARG_SUBJECT = "subject"
        fun routeFor(classId: Long? = null, subject: String = "STUDENTS") =
            "idcards?classId=${classId ?: -1L}&subject=$subject"
    }
}
