/*
 * Tests the parent login claim through ParentClaimViewModel, both by a setup code and by the
 * child's admission number, date of birth and parent's phone. The student, guardian and their link
 * are written straight into the StandIn store, and the claim code is asked for by posting with the
 * school's token. One Koin container, started once before all tests, serves the claim view models
 * and the AuthRepository that shows who is signed in after each claim.
 */
package online.renlenex.app.feature.parent

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonPrimitive
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.testing.StandIn
import online.renlenex.app.testing.await
import online.renlenex.app.testing.signIn
import online.renlenex.app.testing.startApp
import org.koin.core.Koin
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.extension.RegisterExtension
import stubs.server.Guardian
import stubs.server.Person
import stubs.server.Student
import stubs.server.StudentGuardian

/** A parent claims a login by the code on the fee bill, or by the child's details. */
class ParentClaimJobsTest {
    /**
     * Looked up from the shared container on each use.
     */
    private val auth get() = koin.get<AuthRepository>()

    /**
     * Feeds the given intents in order and always ends with Submit, returning the view model so
     * its state or effects can be awaited.
     */
    private fun claim(vararg intents: ParentClaimIntent): ParentClaimViewModel = koin.get<ParentClaimViewModel>().apply {
        intents.forEach(::onIntent)
        onIntent(ParentClaimIntent.Submit)
    }

    @Test
    fun `a parent claims by code and by the child's details`() = runBlocking<Unit> {
        val school = standIn.registerSchool("head@claims.test")
        val store = standIn.store
        val student = store.students.insert {
            Student(it, school.organizationId, school.campusId, "ADM-7", null, "ACTIVE", Person("Asha", dob = "2015-04-02"), null)
        }
        val guardian = store.guardians.insert { Guardian(it, school.organizationId, Person("Ravi", phone = "+91 98765 43210")) }
        store.studentGuardians.insert { StudentGuardian(it, school.organizationId, student.id, guardian.id, "FATHER", true) }
        // The school asks for a claim code for this guardian; the response carries it under
        // "code".
        val code = standIn.post("guardians/${guardian.id}/claim-code", "{}", school.accessToken).getValue("code").jsonPrimitive.content

        // A wrong code says why, in the server's words.
        val wrong = claim(ParentClaimIntent.CodeChanged("WRONG123"))
        // The error shown is the server's message, word for word.
        assertEquals("That setup code is no longer valid.", wrong.state.await { it.error != null }.error)
        val byCode = claim(ParentClaimIntent.CodeChanged(code))
        assertEquals(ParentClaimEffect.Claimed, byCode.effects.await())
        // A successful claim leaves the parent signed in with the GUARDIAN role.
        assertEquals("GUARDIAN", auth.currentUser()?.role)

        // Signs out so the second claim starts with no user.
        auth.logout()
        // The phone is typed without its country code and spaced differently from the stored
        // number, and still matches.
        val byDetails = claim(
            ParentClaimIntent.ToggleFallback,
            ParentClaimIntent.AdmissionNoChanged("ADM-7"),
            ParentClaimIntent.DateOfBirthChanged("2015-04-02"),
            ParentClaimIntent.PhoneChanged("98765 43210"),
        )
        assertEquals(ParentClaimEffect.Claimed, byDetails.effects.await())
        assertEquals(true, auth.isLoggedIn())
    }

    companion object {
        @JvmField @RegisterExtension val standIn = StandIn()
        /**
         * Filled by start before any test runs and shared by every test in the class.
         */
        lateinit var koin: Koin

        @JvmStatic @BeforeAll
        fun start() {
            koin = startApp()
        }
    }
}
