/*
 * Drives the class screens through their view models against the StandIn server that the JUnit
 * extension provides. Each view model is fetched from the Koin app that startApp builds and signIn
 * signs in. Data the screens need but do not create, such as a teacher, students, a class or a
 * subject, is posted straight to the server with the school's access token. Each step sends
 * intents in order, then waits at most ten seconds for a state or effect showing the work landed,
 * and only then asserts. The first test chains add, list, search, edit, assign and detail on one
 * class; the second checks that a reload keeps an unsaved subject tick.
 */
package online.renlenex.app.feature.classes

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.core.util.currentAcademicYear
import online.renlenex.app.feature.classes.add.AddClassEffect
import online.renlenex.app.feature.classes.add.AddClassIntent
import online.renlenex.app.feature.classes.add.AddClassViewModel
import online.renlenex.app.feature.classes.assign.AssignStudentIntent
import online.renlenex.app.feature.classes.assign.AssignStudentViewModel
import online.renlenex.app.feature.classes.detail.ClassDetailIntent
import online.renlenex.app.feature.classes.detail.ClassDetailViewModel
import online.renlenex.app.feature.classes.edit.EditClassEffect
import online.renlenex.app.feature.classes.edit.EditClassIntent
import online.renlenex.app.feature.classes.edit.EditClassViewModel
import online.renlenex.app.testing.StandIn
import online.renlenex.app.testing.signIn
import online.renlenex.app.testing.startApp
import org.junit.jupiter.api.extension.RegisterExtension
import org.koin.core.parameter.parametersOf

class ClassesJobsTest {
    companion object {
        @JvmField @RegisterExtension
        val standIn = StandIn()
    }

    @Test
    fun `add, edit and open classes, and assign students to one`() = runBlocking {
        val school = standIn.registerSchool("head@classes.test")
        // This is the school's only employee, so the add form below finds exactly one teacher and
        // can take it with single(), which would fail on none or on more than one.
        standIn.post("employees", """{"person":{"firstName":"Priya","lastName":"Sharma"},"designation":"Teacher"}""", school.accessToken)
        val koin = startApp().apply { signIn(school.email) }

        // Runs one whole add. The form's teacher list must load before a teacher can be chosen,
        // and Submit is sent last so that it sees every field already set.
        fun add(name: String, section: String, fee: String): Unit = runBlocking {
            val vm = koin.get<AddClassViewModel>()
            val teacher = withTimeout(10.seconds) { vm.state.first { it.teachers.isNotEmpty() } }.teachers.single()
            listOf(
                AddClassIntent.NameChanged(name), AddClassIntent.SectionChanged(section),
                AddClassIntent.MonthlyFeeChanged(fee), AddClassIntent.TeacherChanged(teacher.teacherId), AddClassIntent.Submit,
            ).forEach(vm::onIntent)
            // Taken only for the zero-fee call. For "1800" the error stays null and the first
            // Submit has already created the class.
            if (vm.currentState.monthlyFeeError != null) {
                // A zero fee is refused before anything is sent; a real amount goes through.
                vm.onIntent(AddClassIntent.MonthlyFeeChanged("1500"))
                assertNull(vm.currentState.monthlyFeeError)
                vm.onIntent(AddClassIntent.Submit)
            }
            // Waits for the next effect; if none arrives within ten seconds, the timeout fails the
            // test.
            assertEquals(AddClassEffect.Created, withTimeout(10.seconds) { vm.effects.first() })
        }
        add("Class 5", "A", "0")
        // With an empty section, the list shows the bare name "Class 6", while "Class 5" with
        // section "A" shows as "Class 5-A".
        add("Class 6", "", "1800")

        val list = koin.get<ClassListViewModel>()
        // The list may emit before both new classes are in it, so this waits for exactly two
        // loaded rows. The labels are sorted because the list's own order is not checked.
        val classes = withTimeout(10.seconds) { list.state.first { !it.isLoading && it.classes.size == 2 } }.classes
        assertEquals(listOf("Class 5-A", "Class 6"), classes.map { it.label }.sorted())
        list.onIntent(ClassListIntent.SearchChanged("Class 6"))
        assertEquals(listOf("Class 6"), withTimeout(10.seconds) { list.state.first { !it.isLoading && it.classes.size == 1 } }.classes.map { it.label })
        // The search finds classes by their teacher too.
        list.onIntent(ClassListIntent.SearchChanged("priya"))
        // Both classes share the one teacher, so the lowercase query matches both rows.
        withTimeout(10.seconds) { list.state.first { !it.isLoading && it.classes.size == 2 } }
        // And by the name the list shows ("Class 5-A"), not only the stand-in's own "Class 5 A".
        list.onIntent(ClassListIntent.SearchChanged("5-A"))
        assertEquals(listOf("Class 5-A"), withTimeout(10.seconds) { list.state.first { !it.isLoading && it.classes.size == 1 } }.classes.map { it.label })
        // Picked by name from the first load, because the edit below changes the section, and so
        // the label, but not the name.
        val fifth = classes.first { it.name == "Class 5" }

        // parametersOf hands the class id to the view model's Koin definition; the same id opens
        // the assign and detail screens further down.
        val edit = koin.get<EditClassViewModel> { parametersOf(fifth.id) }
        withTimeout(10.seconds) { edit.state.first { !it.isLoading } }
        edit.onIntent(EditClassIntent.SectionChanged("B"))
        edit.onIntent(EditClassIntent.Submit)
        assertEquals(EditClassEffect.Saved, withTimeout(10.seconds) { edit.effects.first() })

        for (name in listOf("Asha", "Ravi")) {
            standIn.post("students", """{"person":{"firstName":"$name","lastName":"Verma"}}""", school.accessToken)
        }
        val assign = koin.get<AssignStudentViewModel> { parametersOf(fifth.id) }
        // Both students were posted after the other screens had loaded, so this waits until the
        // assign screen lists the two of them.
        val pupils = withTimeout(10.seconds) { assign.state.first { !it.isLoading && it.students.size == 2 } }.students
        // Nothing ticked: assigning does nothing.
        assign.onIntent(AssignStudentIntent.AssignSelected)
        // Checked at once with no wait, since AssignSelected with nothing ticked leaves
        // doneMessage null.
        assertNull(assign.currentState.doneMessage)
        pupils.forEach { assign.onIntent(AssignStudentIntent.Toggled(it)) }
        assign.onIntent(AssignStudentIntent.AssignSelected)
        val done = withTimeout(10.seconds) { assign.state.first { it.doneMessage != null } }
        // The message counts the two ticked students and uses the label after the edit, "Class
        // 5-B", which shows the section change was saved.
        assertEquals("2 students assigned to Class 5-B", done.doneMessage)

        val detail = koin.get<ClassDetailViewModel> { parametersOf(fifth.id) }
        val opened = withTimeout(10.seconds) { detail.state.first { !it.isLoading && it.roster.size == 2 } }
        // assertNotNull returns the class itself, so its label can be read in the same line.
        assertEquals("Class 5-B", assertNotNull(opened.klass).label)
        assertEquals("Priya Sharma", opened.klass?.classTeacherName)
        // Roster names are first and last name joined; they are sorted because the roster's order
        // is not part of the check.
        assertEquals(listOf("Asha Verma", "Ravi Verma"), opened.roster.map { it.fullName }.sorted())
    }

    @Test
    fun `subjects ticked on a class outlast a reload and are the ones saved`() = runBlocking {
        val school = standIn.registerSchool("head@subjects.test")
        // Posts the JSON and returns the new record's "id" from the response as a Long; getValue
        // throws if the response has no id.
        fun post(path: String, json: String) = standIn.post(path, json, school.accessToken).getValue("id").jsonPrimitive.long
        val seventh = post("classes", """{"name":"Class 7","academicYear":"${currentAcademicYear()}"}""")
        val maths = post("subjects", """{"name":"Maths"}""")
        val koin = startApp().apply { signIn(school.email) }

        val detail = koin.get<ClassDetailViewModel> { parametersOf(seventh) }
        // Waits for the one subject to load, so that the toggle below has a subject to act on.
        withTimeout(10.seconds) { detail.state.first { !it.isLoading && it.allSubjects.size == 1 } }
        // Editing must be switched on first; the toggle then ticks Maths without saving it.
        detail.onIntent(ClassDetailIntent.EditSubjects)
        detail.onIntent(ClassDetailIntent.SubjectToggled(maths))
        // A change elsewhere reloads the screen while the tick is unsaved.
        post("subjects", """{"name":"Art"}""")
        // Only the second subject and this notice come between the tick and the check. The wait
        // below for two subjects shows that the notice reloaded the detail screen.
        koin.get<DataChanges>().notifyStudentsChanged()
        val reloaded = withTimeout(10.seconds) { detail.state.first { it.allSubjects.size == 2 } }
        // After the reload, the class's subjects still read Maths: the tick that has not yet been
        // sent to the server.
        assertEquals(listOf("Maths"), reloaded.subjects.map { it.name })
        detail.onIntent(ClassDetailIntent.SaveSubjects)
        // Waits until both editing and saving have ended, so the subjects read here are the saved
        // ones.
        val saved = withTimeout(10.seconds) { detail.state.first { !it.editingSubjects && !it.savingSubjects } }
        assertEquals(listOf("Maths"), saved.subjects.map { it.name })
    }
}
