/*
 * Runs sign-in, forgot password, a forced password change and account deletion through view models
 * taken from one Koin. That Koin is started once for the whole class and works against accounts
 * registered on standIn. Each test registers a school under its own email, so tests that share the
 * Koin and standIn don't collide. View models are taken per test, driven with onIntent and read
 * through the await helpers on state and effects. The AuthRepository from the same Koin then
 * confirms the outcome: the current user, or whether a login succeeds or fails.
 */
package online.renlenex.app.feature.auth

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.feature.auth.delete.DeleteAccountEffect
import online.renlenex.app.feature.auth.delete.DeleteAccountIntent
import online.renlenex.app.feature.auth.delete.DeleteAccountViewModel
import online.renlenex.app.feature.auth.forgot.ForgotPasswordEffect
import online.renlenex.app.feature.auth.forgot.ForgotPasswordIntent
import online.renlenex.app.feature.auth.forgot.ForgotPasswordViewModel
import online.renlenex.app.feature.auth.forgot.ForgotPhase
import online.renlenex.app.feature.auth.login.LoginEffect
import online.renlenex.app.feature.auth.login.LoginIntent
import online.renlenex.app.feature.auth.login.LoginViewModel
import online.renlenex.app.feature.auth.password.ChangePasswordEffect
import online.renlenex.app.feature.auth.password.ChangePasswordIntent
import online.renlenex.app.feature.auth.password.ChangePasswordViewModel
import online.renlenex.app.testing.StandIn
import online.renlenex.app.testing.await
import online.renlenex.app.testing.signIn
import online.renlenex.app.testing.startApp
import org.koin.core.Koin
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.extension.RegisterExtension
import stubs.server.Perms
import stubs.server.User

/** Sign-in, password and account jobs, through the view models Koin builds, against the stand-in. */
class AuthJobsTest {
    /**
     * A getter, so the repository is looked up from koin each time it is used rather than when the
     * instance is built.
     */
    private val auth get() = koin.get<AuthRepository>()

    /**
     * Fills in both fields before Submit and returns the view model, so the caller can wait on its
     * effects or state.
     */
    private fun login(email: String, password: String): LoginViewModel = koin.get<LoginViewModel>().apply {
        onIntent(LoginIntent.EmailChanged(email))
        onIntent(LoginIntent.PasswordChanged(password))
        onIntent(LoginIntent.Submit)
    }

    @Test
    fun `sign in goes home as the signed-in user`() = runBlocking<Unit> {
        standIn.registerSchool("head@signin.test")
        val vm = login("head@signin.test", StandIn.PASSWORD)
        assertEquals(LoginEffect.NavigateHome, vm.effects.await())
        assertEquals("head@signin.test", auth.currentUser()?.email)
    }

    @Test
    fun `a wrong password is refused with the admin's hint`() = runBlocking<Unit> {
        standIn.registerSchool("head@wrong.test")
        val vm = login("head@wrong.test", "not-the-password")
        // Waits until the submit has finished and the form error is set. Only the start of the
        // message is checked afterwards.
        val state = vm.state.await { !it.isSubmitting && it.formError != null }
        assertTrue(state.formError!!.startsWith("That email and password don't match"))
    }

    @Test
    fun `forgot password sends a code, and the code sets a new password`() = runBlocking<Unit> {
        standIn.registerSchool("head@forgot.test")
        val vm = koin.get<ForgotPasswordViewModel>()
        vm.onIntent(ForgotPasswordIntent.EmailChanged("head@forgot.test"))
        vm.onIntent(ForgotPasswordIntent.SendCode)
        // The code entry and new-password fields are filled only after the view model moves to the
        // Verify phase.
        vm.state.await { it.phase == ForgotPhase.Verify }
        // A code the test expects not to match, so the first submit fails.
        vm.onIntent(ForgotPasswordIntent.CodeChanged("000000"))
        vm.onIntent(ForgotPasswordIntent.NewPasswordChanged("brand-new-9"))
        vm.onIntent(ForgotPasswordIntent.ConfirmPasswordChanged("brand-new-9"))
        vm.onIntent(ForgotPasswordIntent.Submit)
        // A wrong code is shown, not swallowed.
        assertEquals("The code is wrong or has expired", vm.state.await { !it.isSubmitting && it.generalError != null }.generalError)
        // Reads the code actually issued, keyed by the email. getValue throws if no code was
        // recorded.
        vm.onIntent(ForgotPasswordIntent.CodeChanged(standIn.store.resetCodes.getValue("head@forgot.test")))
        vm.onIntent(ForgotPasswordIntent.Submit)
        assertIs<ForgotPasswordEffect.Done>(vm.effects.await())
        // The new password must work for a fresh login through the repository.
        assertIs<AppResult.Success<*>>(auth.login("head@forgot.test", "brand-new-9"))
    }

    @Test
    fun `a temporary password must be changed, and the change lifts the flag`() = runBlocking<Unit> {
        val school = standIn.registerSchool("head@forced.test")
        // The user is inserted straight into the store with mustChangePassword set. The lambda is
        // given the new user's id.
        standIn.store.users.insert {
            User(it, school.organizationId, "teacher@forced.test", "temp-pass-1", "TEACHER", school.campusId, Perms.forRole("TEACHER"), mustChangePassword = true)
        }
        koin.signIn("teacher@forced.test", "temp-pass-1")
        val vm = koin.get<ChangePasswordViewModel>()
        // The forced flag is expected as soon as the view model is built, with no wait.
        assertTrue(vm.currentState.isForced)
        vm.onIntent(ChangePasswordIntent.CurrentChanged("temp-pass-1"))
        vm.onIntent(ChangePasswordIntent.NewChanged("my-own-pass"))
        vm.onIntent(ChangePasswordIntent.ConfirmChanged("my-own-pass"))
        vm.onIntent(ChangePasswordIntent.Submit)
        assertEquals(ChangePasswordEffect.Done, vm.effects.await())
        // The changed password must clear the flag on the signed-in user.
        assertEquals(false, auth.currentUser()?.mustChangePassword)
    }

    @Test
    fun `deleting the last admin's account closes the school`() = runBlocking<Unit> {
        standIn.registerSchool("head@delete.test", school = "Closing School")
        koin.signIn("head@delete.test")
        val vm = koin.get<DeleteAccountViewModel>()
        // Waits for the account info to load. info is expected to be present once loading ends.
        val info = vm.state.await { !it.isLoading }.info!!
        assertTrue(info.requiresPassword && info.closesSchool)
        assertEquals("Closing School", info.schoolName)
        vm.onIntent(DeleteAccountIntent.PasswordChanged(StandIn.PASSWORD))
        vm.onIntent(DeleteAccountIntent.DeleteTapped)
        // Deleting takes two intents: a tap, then a confirmation.
        vm.onIntent(DeleteAccountIntent.ConfirmTapped)
        assertEquals(DeleteAccountEffect.Deleted, vm.effects.await())
        assertFalse(auth.isLoggedIn())
        // After the deletion the same login fails.
        assertIs<AppResult.Failure>(auth.login("head@delete.test", StandIn.PASSWORD))
    }

    companion object {
        @JvmField @RegisterExtension val standIn = StandIn()
        lateinit var koin: Koin

        @JvmStatic @BeforeAll
        fun start() {
            koin = startApp()
        }
    }
}
