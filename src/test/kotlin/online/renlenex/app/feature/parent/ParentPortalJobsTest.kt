/*
 * Follows a parent through the portal with ParentViewModel, after a claim made through
 * ParentClaimViewModel. A class, one guardian and two children enrolled in it and linked to that
 * guardian are written straight into the StandIn store, with an invoice, three days of attendance
 * and a message for the first child and homework for the class. The test then checks the home
 * data, marks the first child's conversation read, sees a notice added later when the inbox tab is
 * opened, looks at the fee statement and switches to the second child. StandIn and AppKoin are
 * registered in a fixed order, StandIn first.
 */
package online.renlenex.app.feature.parent

import java.math.BigDecimal
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonPrimitive
import online.renlenex.app.testing.AppKoin
import online.renlenex.app.testing.StandIn
import online.renlenex.app.testing.await
import org.junit.jupiter.api.Order
import org.junit.jupiter.api.extension.RegisterExtension
import stubs.server.Enrollment
import stubs.server.FeeInvoice
import stubs.server.FeeLine
import stubs.server.Guardian
import stubs.server.HomeworkRow
import stubs.server.MsgRow
import stubs.server.Person
import stubs.server.SchoolClass
import stubs.server.Student
import stubs.server.StudentGuardian
import stubs.server.StudentMark
import stubs.server.defaultYear
import stubs.server.feeInvoices
import stubs.server.homework
import stubs.server.messages
import stubs.server.nowStamp
import stubs.server.studentMarks
import stubs.server.today

/** A parent claims a login and follows both children: fees, attendance, homework and report card; reads a message, and sees a new notice on opening the inbox. */
class ParentPortalJobsTest {
    @Test
    fun `a parent signs in by claim, sees each child's fees, attendance, homework and report card, and reads the school's message`() = runBlocking<Unit> {
        val school = standIn.registerSchool("head@portal.test")
        val store = standIn.store
        val org = school.organizationId
        val year = defaultYear()
        val c = store.classes.insert { SchoolClass(it, org, school.campusId, "5", "B", year, null, null) }
        val g = store.guardians.insert { Guardian(it, org, Person("Rekha", "Sharma", phone = "+91 90000 00001")) }
        // Both children are enrolled in the same class and linked to the same guardian as MOTHER;
        // the pair is destructured in name order.
        val (nikhil, ojas) = listOf("Nikhil", "Ojas").map { name ->
            val st = store.students.insert { Student(it, org, school.campusId, "ADM-$name", null, "ACTIVE", Person(name, "Sharma"), null) }
            store.enrollments.insert { Enrollment(it, org, st.id, c.id, year) }
            store.studentGuardians.insert { StudentGuardian(it, org, st.id, g.id, "MOTHER", true) }
            st
        }
        store.feeInvoices.insert {
            // Only the first child gets an invoice, so the second child's fees stay empty.
            FeeInvoice(it, org, school.campusId, "INV-1", nikhil.id, c.id, year, "April", today(), today(), listOf(FeeLine("Tuition", null, BigDecimal("2200"))))
        }
        // Marks today and yesterday PRESENT and two days ago ABSENT, giving 2 present and 1
        // absent.
        listOf("PRESENT", "PRESENT", "ABSENT").forEachIndexed { i, status ->
            store.studentMarks.insert { StudentMark(it, org, c.id, nikhil.id, java.time.LocalDate.now().minusDays(i.toLong()).toString(), status, null) }
        }
        // Homework is set for the class, so both children see it.
        store.homework.insert { HomeworkRow(it, org, c.id, 1, today(), null, "Learn the 7 times table", emptyList(), 1, nowStamp(), nowStamp()) }
        // A message from school that also went out as a text, still waiting in the SMS queue.
        store.messages.insert { MsgRow(it, org, school.campusId, nikhil.id, "DIRECT", "STUDENT", nikhil.id, "+91 90000 00001", "PENDING", "SMS", "Bring the form", true, "Office", nowStamp()) }
        val code = standIn.post("guardians/${g.id}/claim-code", "{}", school.accessToken).getValue("code").jsonPrimitive.content

        val claim = koin.get<ParentClaimViewModel>()
        // Submitting before the code is typed sends nothing.
        claim.onIntent(ParentClaimIntent.Submit)
        // With no code typed, Submit sends nothing and isSubmitting stays false.
        assertEquals(false, claim.currentState.isSubmitting)
        claim.onIntent(ParentClaimIntent.CodeChanged(code))
        claim.onIntent(ParentClaimIntent.Submit)
        assertEquals(ParentClaimEffect.Claimed, claim.effects.await())

        val vm = koin.get<ParentViewModel>()
        // The parts of the home screen load separately, so this waits until all of them are
        // present.
        val home = vm.state.await { it.profile != null && it.fees != null && it.reportCard != null && it.homework != null && it.attendance != null }
        assertEquals(listOf("Nikhil Sharma", "Ojas Sharma"), home.children.map { it.name })
        assertEquals(nikhil.id, home.selectedChildId)
        // The balance is the single 2200 invoice, shown with two decimal places.
        assertEquals("2200.00", home.fees!!.balance)
        assertEquals(1, home.fees!!.unpaidInvoiceCount)
        assertEquals("INV-1", home.fees!!.latestInvoice?.invoiceNo)
        // Two PRESENT days and one ABSENT day from the marks above.
        assertEquals(2 to 1, home.attendance!!.present to home.attendance!!.absent)
        assertEquals(listOf("Learn the 7 times table"), home.homework!!.entries.map { it.body })
        assertEquals("5" to year, home.reportCard!!.className to home.reportCard!!.academicYear)

        // The inbox may load after the rest, so it is awaited on its own; the single message
        // counts as unread.
        assertEquals(1, vm.state.await { it.inbox != null }.inbox!!.unread)
        // Opening the conversation reads it: a fresh inbox counts nothing unread.
        vm.onIntent(ParentIntent.ThreadOpened(nikhil.id))
        vm.state.await { it.thread != null }
        // A newly fetched view model loads the inbox afresh and counts nothing unread.
        assertEquals(0, koin.get<ParentViewModel>().state.await { it.inbox != null }.inbox!!.unread)
        // A notice sent while the portal is open shows when the parent opens the inbox.
        store.messages.insert { MsgRow(it, org, school.campusId, nikhil.id, "ANNOUNCEMENT", "STUDENT", nikhil.id, "+91 90000 00001", "SENT", "APP", "Sports day", true, "Office", nowStamp()) }
        // Selecting the inbox tab reloads it, which picks up the notice stored after the first
        // load.
        vm.onIntent(ParentIntent.TabSelected(ParentTab.INBOX))
        assertEquals(listOf("Sports day"), vm.state.await { it.inbox!!.items.isNotEmpty() }.inbox!!.items.map { it.body })

        vm.onIntent(ParentIntent.TabSelected(ParentTab.FEES))
        // The fees tab loads the statement; the one invoice appears as a single DEBIT entry.
        assertEquals(listOf("DEBIT"), vm.state.await { it.statement.isNotEmpty() }.statement.map { it.entryType })

        // Waits until the second child is selected and isSwitching has cleared, so the figures
        // belong to that child.
        vm.onIntent(ParentIntent.ChildSelected(ojas.id))
        val sibling = vm.state.await { it.selectedChildId == ojas.id && !it.isSwitching }
        assertEquals("0.00", sibling.fees!!.balance)
        assertNull(sibling.fees!!.latestInvoice)
        assertEquals(0, sibling.attendance!!.present + sibling.attendance!!.absent)
        // Class homework is shown for the sibling too.
        assertTrue(sibling.homework!!.entries.isNotEmpty())
    }

    companion object {
        @JvmField @RegisterExtension @Order(1) val standIn = StandIn()
        @JvmField @RegisterExtension @Order(2) val koin = AppKoin()
    }
}
