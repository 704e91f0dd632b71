/*
 * Tests the staff screens through their view models: adding, listing, editing and viewing staff,
 * printing an appointment letter, and paging the list. Each test builds a new Koin container and
 * stops it afterwards, signs in as the school registered by StandIn, and waits on state flows or
 * takes the first effect, with a 10-second limit. The first test adds two staff through the add
 * form, then opens the same employee in the edit and detail view models by the id taken from the
 * list. The second test writes thirty employees straight into the store to check that the list
 * pages on after a load is cut short.
 */
package online.renlenex.app.feature.staff

import java.time.LocalDate
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import online.renlenex.app.feature.staff.add.AddStaffEffect
import online.renlenex.app.feature.staff.add.AddStaffIntent
import online.renlenex.app.feature.staff.add.AddStaffViewModel
import online.renlenex.app.feature.staff.detail.StaffDetailEffect
import online.renlenex.app.feature.staff.detail.StaffDetailIntent
import online.renlenex.app.feature.staff.detail.StaffDetailViewModel
import online.renlenex.app.feature.staff.edit.EditStaffEffect
import online.renlenex.app.feature.staff.edit.EditStaffIntent
import online.renlenex.app.feature.staff.edit.EditStaffViewModel
import online.renlenex.app.testing.StandIn
import online.renlenex.app.testing.signIn
import online.renlenex.app.testing.startApp
import org.koin.core.Koin
import org.koin.core.context.stopKoin
import org.junit.jupiter.api.extension.RegisterExtension
import org.koin.core.parameter.parametersOf
import stubs.server.Employee
import stubs.server.Person

class StaffJobsTest {
    companion object {
        @JvmField @RegisterExtension
        val standIn = StandIn()
    }

    private lateinit var app: Koin

    /**
     * A new container before each test and stopKoin after it keep view models and sign-in from
     * carrying over between tests.
     */
    @BeforeTest fun start() { app = startApp() }
    @AfterTest fun stop() = stopKoin()

    @Test
    fun `add two staff members, edit one and open them`() = runBlocking {
        val school = standIn.registerSchool("head@staff.test")
        app.signIn(school.email)
        val koin = app

        // Fills and submits a fresh add form and returns the employee number from the Created
        // effect; the inner runBlocking is needed because this helper is not a suspend function.
        fun add(first: String, designation: String, subjects: String, email: String): String = runBlocking {
            val vm = koin.get<AddStaffViewModel>()
            listOf(
                AddStaffIntent.FirstNameChanged(first), AddStaffIntent.LastNameChanged("Rao"),
                AddStaffIntent.DesignationChanged(designation), AddStaffIntent.SubjectsChanged(subjects),
                AddStaffIntent.EmailChanged(email), AddStaffIntent.Submit,
            ).forEach(vm::onIntent)
            // Only the email with " at " in place of "@" sets an error here; replacing it yields a
            // valid address before resubmitting.
            if (vm.currentState.emailError != null) {
                // A mistyped email stops the form before anything is sent; fixing it clears the error.
                vm.onIntent(AddStaffIntent.EmailChanged(email.replace(" at ", "@")))
                assertNull(vm.currentState.emailError)
                vm.onIntent(AddStaffIntent.Submit)
            }
            (withTimeout(10.seconds) { vm.effects.first() } as AddStaffEffect.Created).employeeNo
        }
        // Numbers run in order of creation within the school: EMP0001, then EMP0002.
        assertEquals("EMP0001", add("Asha", "Teacher", "Maths, , Science", "asha at school.test"))
        // An empty subjects field is allowed.
        assertEquals("EMP0002", add("Ravi", "Clerk", "", "ravi@school.test"))

        val list = koin.get<StaffListViewModel>()
        // Waits until both staff are counted, so the list is the one loaded after the two adds.
        val listed = withTimeout(10.seconds) { list.state.first { !it.isLoading && it.total == 2L } }.teachers
        assertEquals(listOf("Asha Rao", "Ravi Rao"), listed.map { it.fullName })
        val asha = listed.first()
        // The blank item between the commas is dropped.
        assertEquals(listOf("Maths", "Science"), asha.subjects)

        val edit = koin.get<EditStaffViewModel> { parametersOf(asha.id) }
        withTimeout(10.seconds) { edit.state.first { !it.isLoading } }
        // The edit form shows the subjects joined with ", ".
        assertEquals("Maths, Science", edit.currentState.subjects)
        edit.onIntent(EditStaffIntent.DesignationChanged("Head teacher"))
        edit.onIntent(EditStaffIntent.SubjectsChanged("Maths"))
        edit.onIntent(EditStaffIntent.Submit)
        assertEquals(EditStaffEffect.Saved, withTimeout(10.seconds) { edit.effects.first() })

        val detail = koin.get<StaffDetailViewModel> { parametersOf(asha.id) }
        val teacher = withTimeout(10.seconds) { detail.state.first { !it.isLoading && it.teacher != null } }.teacher!!
        assertEquals("Head teacher", teacher.designation)
        assertEquals(listOf("Maths"), teacher.subjects)
        // The email stored is the corrected one from the add form.
        assertEquals("asha@school.test", teacher.person.email)

        // The staff rules the school keeps are printed on the appointment letter, one a line, numbered as chosen.
        standIn.store.organizations.update(school.organizationId, school.organizationId) {
            it.copy(employeeRules = "Sign in by 8\nWear the badge", employeeRulesFormat = "NUMBERED")
        }
        detail.onIntent(StaffDetailIntent.PrintAppointmentLetter)
        val letter = withTimeout(10.seconds) { detail.effects.first() } as StaffDetailEffect.OpenAppointmentLetter
        // NUMBERED format puts each line of the rules after a <br> with its number; on failure the
        // assertion shows the whole html.
        assertTrue("<br>1. Sign in by 8<br>2. Wear the badge</p>" in letter.html, letter.html)
    }

    @Test
    fun `the staff list still pages on after a filter change cuts a page load short`() = runBlocking {
        val school = standIn.registerSchool("head@staffpages.test")
        // Thirty employees: one page of 25 and five more on the next page.
        repeat(30) { i ->
            standIn.store.employees.insert {
                Employee(it, school.organizationId, school.campusId, "E$i", "Teacher", LocalDate.now().toString(), "ACTIVE", null, null, null, null, emptyList(), Person("Staff $i"))
            }
        }
        app.signIn(school.email)
        val list = app.get<StaffListViewModel>()
        // The first page holds 25 of the 30.
        withTimeout(10.seconds) { list.state.first { !it.isLoading && it.teachers.size == 25 } }
        // The next page is asked for, then the status filter changes before it arrives.
        list.onIntent(StaffListIntent.LoadMore)
        list.onIntent(StaffListIntent.StatusFilterChanged(null))
        // After the reload the list is back to the first 25.
        withTimeout(10.seconds) { list.state.first { !it.isLoading && it.teachers.size == 25 } }
        list.onIntent(StaffListIntent.LoadMore)
        // A later LoadMore must still work and bring the list to all 30.
        assertEquals(30, withTimeout(10.seconds) { list.state.first { it.teachers.size == 30 } }.teachers.size)
    }
}
