package online.renlenex.app.feature.users

import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNotEquals
import kotlin.test.assertNotNull
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import online.renlenex.app.domain.model.UserRole
import online.renlenex.app.testing.StandIn
import online.renlenex.app.testing.signIn
import online.renlenex.app.testing.startApp
import org.koin.core.Koin
import org.koin.core.context.stopKoin
import org.junit.jupiter.api.extension.RegisterExtension

class UsersJobsTest {
    companion object {
        @JvmField @RegisterExtension
        val standIn = StandIn()
    }

    private lateinit var app: Koin

    @BeforeTest fun start() { app = startApp() }
    @AfterTest fun stop() = stopKoin()

    @Test
    fun `create two logins, re-role one and turn it off`() = runBlocking {
        val school = standIn.registerSchool("head@users.test")
        // The employee is made with the head's token, bypassing the view model; its id is checked
        // later as the new login's employeeId.
        val ashaId = standIn.post("employees", """{"person":{"firstName":"Asha","lastName":"Rao"},"designation":"Teacher"}""", school.accessToken)
            .getValue("id").jsonPrimitive.long
        app.signIn(school.email)
        val vm = app.get<UsersViewModel>()
        // A freshly registered school holds only the head's login, so this waits for exactly one
        // user; the later wait for three counts from here.
        withTimeout(10.seconds) { vm.state.first { !it.isLoading && it.users.size == 1 } }

        vm.onIntent(UsersIntent.OpenCreate(employeeId = ashaId, employeeName = "Asha Rao", suggestedEmail = "asha@users.test", suggestedRole = UserRole.TEACHER))
        // A password under eight characters is caught before anything is sent.
        vm.onIntent(UsersIntent.PasswordChanged("short"))
        vm.onIntent(UsersIntent.Submit)
        // This reads the state at once, with no wait, so the error must already be set when Submit
        // returns.
        assertNotNull(vm.currentState.form.passwordError)
        vm.onIntent(UsersIntent.PasswordChanged("welcome-123"))
        vm.onIntent(UsersIntent.Submit)
        val created = withTimeout(10.seconds) { vm.state.first { it.sheet is UserSheet.Created } }.sheet
        assertEquals(IssuedCredentials("asha@users.test", "welcome-123", "Asha Rao"), (created as UserSheet.Created).credentials)

        vm.onIntent(UsersIntent.DismissSheet)
        vm.onIntent(UsersIntent.OpenCreate())
        vm.onIntent(UsersIntent.DeclareOfficeAccount)
        vm.onIntent(UsersIntent.EmailChanged("office@users.test"))
        vm.onIntent(UsersIntent.Submit)
        val office = withTimeout(10.seconds) { vm.state.first { it.sheet is UserSheet.Created } }.sheet
        // This password was never typed by the test, so it serves as the reference that the reset
        // form's password must differ from.
        val officePassword = (office as UserSheet.Created).credentials.password
        vm.onIntent(UsersIntent.DismissSheet)

        // Each call re-reads currentState, so every use sees the latest list and not a snapshot.
        fun asha() = vm.currentState.users.firstOrNull { it.email == "asha@users.test" }
        withTimeout(10.seconds) { vm.state.first { it.users.size == 3 } }
        assertEquals(ashaId, asha()!!.employeeId)
        assertEquals(UserRole.TEACHER, asha()!!.role)

        vm.onIntent(UsersIntent.OpenChangeRole(asha()!!))
        vm.onIntent(UsersIntent.RoleChanged(UserRole.OFFICE_STAFF))
        vm.onIntent(UsersIntent.Submit)
        assertIs<UsersEffect.ShowMessage>(withTimeout(10.seconds) { vm.effects.first() })
        withTimeout(10.seconds) { vm.state.first { asha()?.role == UserRole.OFFICE_STAFF } }

        vm.onIntent(UsersIntent.SetActive(asha()!!, false))
        assertIs<UsersEffect.ShowMessage>(withTimeout(10.seconds) { vm.effects.first() })
        withTimeout(10.seconds) { vm.state.first { asha()?.isActive == false } }
        assertEquals(listOf(true, true), vm.currentState.users.filter { it.email != "asha@users.test" }.map { it.isActive })

        // Each new login and each reset starts from a password of its own, not one shared by all.
        vm.onIntent(UsersIntent.OpenResetPassword(asha()!!))
        assertNotEquals(officePassword, vm.currentState.form.password)
    }
}
