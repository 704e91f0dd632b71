package online.renlenex.app.feature.main

import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import online.renlenex.app.core.session.SessionEvents
import online.renlenex.app.core.storage.TokenStorage
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.DashboardRepository
import online.renlenex.app.testing.StandIn
import online.renlenex.app.testing.signIn
import online.renlenex.app.testing.startApp
import org.koin.core.Koin
import org.koin.core.context.stopKoin
import org.junit.jupiter.api.extension.RegisterExtension

/** The shell's tab set, sign-out and session end, against the server stand-in. */
class MainScreenTest {
    companion object {
        @JvmField @RegisterExtension val standIn = StandIn()
    }

    private lateinit var app: Koin

    @BeforeTest fun start() { app = startApp() }
    @AfterTest fun stop() = stopKoin()

    @Test
    fun `the tabs follow an admin's and a teacher's permissions`() {
        val school = standIn.registerSchool("owner@tabs.test")
        standIn.post(
            "users",
            """{"email":"teacher@tabs.test","password":"${StandIn.PASSWORD}","role":"TEACHER","mustChangePassword":false}""",
            school.accessToken,
        )

        // signIn returns the signed-in user, which is passed straight to shellItems.
        val admin = app.signIn(school.email)
        val adminTabs = shellItems(admin).map { it.route }
        assertTrue(adminTabs.containsAll(listOf("dashboard", "students", "fees", "staff", "payroll", "exams", "timetable")))
        // More tabs than the bar holds: four, then "More".
        assertEquals(listOf("dashboard", "students", "fees", "attendance", "more"), compactItems(admin).map { it.route })

        // The teacher login has no employee link, and its tab list is asserted in exact order.
        val teacher = app.signIn("teacher@tabs.test")
        assertEquals(
            listOf("dashboard", "students", "attendance", "exams", "timetable", "homework", "messaging", "classes"),
            shellItems(teacher).map { it.route },
        )
        // Nobody signed in, or a parent login: no staff tabs.
        assertEquals(emptyList(), shellItems(null))
        // The same user with only the role changed to GUARDIAN gets no tabs.
        assertEquals(emptyList(), shellItems(teacher.copy(role = "GUARDIAN")))
    }

    @Test
    fun `sign-out ends the session on the client and the server`() = runBlocking {
        val school = standIn.registerSchool("owner@logout.test")
        app.signIn(school.email)
        val auth = app.get<AuthRepository>()
        assertTrue(auth.isLoggedIn())
        // The token is captured before logout so the server side can be checked afterwards.
        val token = app.get<TokenStorage>().accessToken()!!

        auth.logout()

        assertFalse(auth.isLoggedIn())
        assertNull(auth.currentUser())
        assertNull(standIn.store.tokens[token])
        auth.logout() // signing out twice is harmless
    }

    @Test
    fun `a session the server no longer knows is reported expired and signed out`() = runBlocking {
        val school = standIn.registerSchool("owner@expired.test")
        app.signIn(school.email)
        val auth = app.get<AuthRepository>()
        // UNDISPATCHED starts collecting at once, so the wait is already subscribed before the
        // tokens are cleared. The 10-second timeout fails the test instead of hanging it.
        val expired = async(start = CoroutineStart.UNDISPATCHED) { withTimeout(10.seconds) { app.get<SessionEvents>().expired.first() } }
        standIn.store.tokens.clear()

        // Any authenticated call will do; the dashboard summary is the one that meets the rejected
        // token.
        val result = app.get<DashboardRepository>().summary(campusId = null)

        assertTrue(result is AppResult.Failure)
        expired.await()
        // AppNavHost starts a signed-out user at login.
        assertFalse(auth.isLoggedIn())
    }
}
