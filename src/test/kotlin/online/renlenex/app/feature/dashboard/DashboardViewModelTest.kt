/*
 * Checks the dashboard summary for a school whose students, staff, class, enrollments and one
 * roll-call mark are written straight into the StandIn store, plus one charge posted through the
 * server. Koin is started before each test and stopped after it, so the test's two sign-ins, first
 * the school's own login and then a teacher's, share one app. Each read waits up to ten seconds
 * for a loaded state that has data. The owner's read checks counts, money figures and non-payers.
 * The teacher's read checks that the same counts come back with the money figures blank and no
 * non-payers shown.
 */
package online.renlenex.app.feature.dashboard

import java.time.LocalDate
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import online.renlenex.app.core.util.currentAcademicYear
import online.renlenex.app.testing.StandIn
import online.renlenex.app.testing.signIn
import online.renlenex.app.testing.startApp
import org.koin.core.Koin
import org.koin.core.context.stopKoin
import org.junit.jupiter.api.extension.RegisterExtension
import stubs.server.Employee
import stubs.server.Enrollment
import stubs.server.SchoolClass
import stubs.server.StudentMark
import stubs.server.studentMarks
import stubs.server.Person
import stubs.server.Student

class DashboardViewModelTest {
    companion object {
        @JvmField @RegisterExtension val standIn = StandIn()
    }

    /**
     * Set in start before each test and used for every get and sign-in in that test.
     */
    private lateinit var app: Koin

    @BeforeTest fun start() { app = startApp() }
    @AfterTest fun stop() = stopKoin()

    @Test
    fun `the dashboard counts the school's stored students and teachers`() = runBlocking {
        val school = standIn.registerSchool("owner@dashboard.test")
        val store = standIn.store
        val today = LocalDate.now().toString()
        // Inserts a student; insert hands the lambda the new row's id, and the helper returns the
        // stored row so its id can be used for enrollments and marks.
        fun student(no: String, status: String, admitted: String) = store.students.insert {
            Student(it, school.organizationId, school.campusId, no, null, status, Person("Pupil $no"), admitted)
        }
        val a1 = student("A1", "ACTIVE", today)
        // Admitted a year earlier, so it counts as a student but not as a new admission this
        // month.
        val a2 = student("A2", "ACTIVE", LocalDate.now().minusYears(1).toString())
        student("A3", "TRANSFERRED", today) // has left: not counted
        // Inserts an active employee; only the designation differs between the two, and it decides
        // whether one counts as a teacher.
        fun staff(no: String, designation: String) = store.employees.insert {
            Employee(it, school.organizationId, school.campusId, no, designation, today, "ACTIVE", null, null, null, null, emptyList(), Person("Staff $no"))
        }
        staff("E1", "Teacher")
        // Not a teacher, so it is counted in staffTotal (2) but not in teachers (1).
        staff("E2", "Accountant")
        val klass = store.classes.insert { SchoolClass(it, school.organizationId, school.campusId, "Class 1", "A", currentAcademicYear(), null, null) }
        // Only the two ACTIVE students are enrolled, both in the one class for the current
        // academic year.
        for (st in listOf(a1, a2)) store.enrollments.insert { Enrollment(it, school.organizationId, st.id, klass.id, currentAcademicYear()) }
        store.studentMarks.insert { StudentMark(it, school.organizationId, klass.id, a1.id, today, "PRESENT", null) }
        // An 800 charge on A1 with nothing paid, so collected reads "0.00" and A1 is the only
        // non-payer.
        standIn.post("students/${a1.id}/charges", """{"items":[{"name":"Books","amount":"800"}]}""", school.accessToken)
        app.signIn(school.email)

        val vm = app.get<DashboardViewModel>()
        val state = withTimeout(10.seconds) { vm.state.first { !it.isLoading && it.data != null } }

        val summary = state.data!!.summary
        // Counts A1 and A2; the transferred A3 is left out.
        assertEquals(2, summary.students)
        assertEquals(1, summary.teachers)
        // Only A1 was admitted today; A2's date is a year back.
        assertEquals(1, summary.newAdmissionsThisMonth)
        assertEquals(2, summary.staffTotal)
        // Today's roll call: one of the class marked present, the class counted as marked.
        assertEquals(1, summary.presentToday)
        assertEquals(1, summary.markedToday)
        assertEquals(1, summary.classesMarkedToday)
        assertEquals(false, summary.hasUnmarkedClasses)
        // Collected this academic year, named by its year.
        assertEquals("0.00" to currentAcademicYear(), summary.collected to summary.collectedYear)
        assertNull(state.errorMessage)
        // The office sees the school's non-payers.
        assertEquals(listOf("Pupil A1"), state.data!!.nonPayers!!.students.map { it.name })

        // A teacher's login (no VIEW_LEDGER) gets the counts but none of the school's money figures.
        standIn.post(
            "users", """{"email":"teacher@dashboard.test","password":"${StandIn.PASSWORD}","role":"TEACHER","mustChangePassword":false}""",
            school.accessToken,
        )
        // Signs the same Koin app in again; the view model fetched after this loads as the
        // teacher.
        app.signIn("teacher@dashboard.test")
        val teacherData = withTimeout(10.seconds) { app.get<DashboardViewModel>().state.first { !it.isLoading && it.data != null } }.data!!
        val mine = teacherData.summary
        assertEquals(2, mine.students)
        assertEquals(listOf(null, null, null), listOf(mine.collected, mine.dues, mine.defaulters))
        // A teacher who is class teacher of no class sees none of the school's non-payers.
        assertEquals(false, teacherData.showsNonPayers)
    }
}
