package online.renlenex.app.feature.library

import java.time.LocalDate
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import online.renlenex.app.core.util.currentAcademicYear
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.BorrowerType
import online.renlenex.app.domain.repository.StudentRepository
import online.renlenex.app.testing.StandIn
import online.renlenex.app.testing.await
import online.renlenex.app.testing.signIn
import online.renlenex.app.testing.startApp
import org.junit.jupiter.api.extension.RegisterExtension
import org.koin.core.Koin
import org.koin.core.context.stopKoin

/** The library desk through its view models, against the server stand-in. */
class LibraryJobsTest {
    companion object {
        @JvmField @RegisterExtension val standIn = StandIn()
    }

    private lateinit var app: Koin

    @BeforeTest fun start() { app = startApp() }
    @AfterTest fun stop() = stopKoin()

    @Test
    fun `add a title with copies, lend and take back, then the overdue list and my books`() = runBlocking {
        val school = standIn.registerSchool("desk@library.test")
        // Posts with the school's token and returns the id field of the reply; getValue throws if
        // there is none.
        fun post(path: String, json: String) = standIn.post(path, json, school.accessToken).getValue("id").jsonPrimitive.long
        // The year is computed when the test runs rather than fixed, and is used for both the
        // class and the enrollment.
        val year = currentAcademicYear()
        val seven = post("classes", """{"name":"Class 7","section":"A","academicYear":"$year"}""")
        val meena = post("students", """{"person":{"firstName":"Meena","lastName":"Rao"},"enrollment":{"classId":$seven,"academicYear":"$year"}}""")
        val ravi = post("employees", """{"person":{"firstName":"Ravi","lastName":"Kumar"},"designation":"Teacher"}""")
        // Adds a teacher login linked to the employee by employeeId; the test signs in with it at
        // the end to read that teacher's loans.
        standIn.post(
            "users",
            """{"email":"ravi@library.test","password":"${StandIn.PASSWORD}","role":"TEACHER","employeeId":$ravi,"mustChangePassword":false}""",
            school.accessToken,
        )
        app.signIn(school.email)

        // The catalogue: a title needs a name; then two titles with their copies.
        val catalogue = app.get<LibraryCatalogueViewModel>()
        catalogue.state.await { !it.loading }
        catalogue.onIntent(LibraryCatalogueIntent.OpenAdd)
        // Saving the empty draft gives the missing-title error and no effect.
        catalogue.onIntent(LibraryCatalogueIntent.SaveAdd)
        assertEquals("Give the title", catalogue.state.await { it.add?.error != null }.add!!.error)
        // Two copies take accession numbers 1 and 2, as the effect message shows.
        catalogue.onIntent(LibraryCatalogueIntent.EditAdd(AddBookDraft(title = "Wings of Fire", author = "A. P. J. Abdul Kalam", copies = 2, price = "250")))
        catalogue.onIntent(LibraryCatalogueIntent.SaveAdd)
        assertEquals(LibraryCatalogueEffect.Message("Added · Acc. 1, 2"), catalogue.effects.await())
        catalogue.onIntent(LibraryCatalogueIntent.OpenAdd)
        // Only a title is given. The reply names a single accession, 3, so the draft's default
        // gives one copy and the numbering runs on.
        catalogue.onIntent(LibraryCatalogueIntent.EditAdd(AddBookDraft(title = "Malgudi Days")))
        catalogue.onIntent(LibraryCatalogueIntent.SaveAdd)
        assertEquals(LibraryCatalogueEffect.Message("Added · Acc. 3"), catalogue.effects.await())
        val titles = catalogue.state.await { it.books.size == 2 && !it.loading }.books
        // Titles come back alphabetically, and available equals copies because nothing has been
        // lent yet.
        assertEquals(listOf("Malgudi Days" to 1, "Wings of Fire" to 2), titles.map { it.title to it.available })

        // The desk: a fine of 2 a day, then Acc. 1 to Meena (due yesterday) and Acc. 3 to Ravi.
        val desk = app.get<LibraryHomeViewModel>()
        val rules = desk.state.await { it.settings != null && !it.loading }.settings!!
        desk.onIntent(LibraryHomeIntent.OpenSettings)
        // The draft is read straight after OpenSettings with no await, so this relies on
        // OpenSettings setting it at once.
        desk.onIntent(LibraryHomeIntent.EditSettings(desk.currentState.settingsDraft!!.copy(finePerDay = "2")))
        desk.onIntent(LibraryHomeIntent.SaveSettings)
        assertEquals(LibraryHomeEffect.Message("Library settings saved"), desk.effects.await())
        // Apart from the fine, now formatted as "2.00", and nextAccession 4 (the number after the
        // three copies), the settings are unchanged.
        assertEquals(rules.copy(finePerDay = "2.00", nextAccession = 4), desk.state.await { it.settingsDraft == null }.settings)

        // Looks up the copy, confirms once with no borrower to check the prompt, searches, and
        // picks the match. results.single throws on zero or several matches. It then optionally
        // sets the due date, confirms, and waits for the effect and for the issue to close. The
        // picked borrower is returned so the caller can check its type.
        suspend fun lend(acc: String, query: String, dueOn: String?): BorrowerOption {
            desk.onIntent(LibraryHomeIntent.Accession(acc))
            desk.onIntent(LibraryHomeIntent.LookUp)
            desk.state.await { it.issue != null }
            // Nobody picked yet: the issue stays open with a prompt.
            desk.onIntent(LibraryHomeIntent.ConfirmIssue)
            assertEquals("Pick who is borrowing it", desk.state.await { it.issue?.error != null }.issue!!.error)
            desk.onIntent(LibraryHomeIntent.BorrowerQuery(query))
            val who = desk.state.await { it.issue?.results?.isNotEmpty() == true }.issue!!.results.single()
            desk.onIntent(LibraryHomeIntent.PickBorrower(who))
            dueOn?.let { desk.onIntent(LibraryHomeIntent.DueOn(it)) }
            desk.onIntent(LibraryHomeIntent.ConfirmIssue)
            desk.effects.await()
            desk.state.await { it.issue == null }
            return who
        }
        // A due date of yesterday leaves the loan one day late, which at 2 a day gives the fine of
        // 2.00 asserted below.
        val yesterday = LocalDate.now().minusDays(1).toString()
        assertEquals(BorrowerType.STUDENT, lend("1", "Meena", yesterday).type)
        // With no due date the default applies, and this loan is not counted as overdue.
        assertEquals(BorrowerType.STAFF, lend("3", "Ravi", null).type)
        val overdue = desk.state.await { it.overdue.isNotEmpty() && !it.loading }
        // Two copies on loan, one of them overdue.
        assertEquals(2 to 1, overdue.summary!!.onLoan to overdue.summary!!.overdue)
        assertEquals(listOf("Wings of Fire" to "2.00"), overdue.overdue.map { it.title to it.fine })

        // The overdue report, all and staff only.
        val report = app.get<LibraryOverdueViewModel>()
        assertEquals(listOf("Meena Rao"), report.state.await { !it.loading }.loans.map { it.borrower.name })
        report.onIntent(LibraryOverdueIntent.Filter(OverdueFilter.STAFF))
        // The only overdue loan is the student's, so the staff filter leaves the list empty.
        assertEquals(emptyList(), report.state.await { it.filter == OverdueFilter.STAFF }.visible)

        // Acc. 1 comes back a day late: the lookup opens the return, and the fine is charged.
        desk.onIntent(LibraryHomeIntent.Accession("1"))
        // Looking up a copy that is out opens the return (closing) instead of an issue.
        desk.onIntent(LibraryHomeIntent.LookUp)
        assertEquals("Meena Rao", desk.state.await { it.closing != null }.closing!!.loan.borrower.name)
        desk.onIntent(LibraryHomeIntent.ConfirmReturn)
        assertEquals(LibraryHomeEffect.Message("Returned · fine ₹2 added to the fee bill"), desk.effects.await())
        // The fine is added to the student's fee balance, read back through StudentRepository.
        assertEquals("2.00", (app.get<StudentRepository>().balance(meena) as AppResult.Success).data.balance)
        // After the return, the overdue list empties and one loan remains.
        val after = desk.state.await { it.closing == null && !it.loading && it.overdue.isEmpty() }
        assertEquals(1 to 0, after.summary!!.onLoan to after.summary!!.overdue)
        assertNull(after.message)

        // Ravi's own shelf.
        app.signIn("ravi@library.test")
        // A view model fetched after the sign-in loads the teacher's loans; maxBooks is the limit
        // reported for this borrower.
        val mine = app.get<MyBooksViewModel>().state.await { !it.loading }.loans!!
        assertEquals(listOf("Malgudi Days"), mine.open.map { it.title })
        assertEquals(5, mine.maxBooks)
    }
}
