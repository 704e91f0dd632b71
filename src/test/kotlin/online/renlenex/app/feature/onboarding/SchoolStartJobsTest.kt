package online.renlenex.app.feature.onboarding

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.runBlocking
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.OrganizationRepository
import online.renlenex.app.feature.auth.register.RegisterEffect
import online.renlenex.app.feature.auth.register.RegisterIntent
import online.renlenex.app.feature.auth.register.RegisterStep
import online.renlenex.app.feature.auth.register.RegisterViewModel
import online.renlenex.app.feature.branch.BranchListEffect
import online.renlenex.app.feature.branch.BranchListIntent
import online.renlenex.app.feature.branch.BranchListViewModel
import online.renlenex.app.testing.StandIn
import online.renlenex.app.testing.await
import online.renlenex.app.testing.signIn
import online.renlenex.app.testing.startApp
import org.koin.core.Koin
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.extension.RegisterExtension

/** Starting a school and choosing its branch, through the view models Koin builds, against the stand-in. */
class SchoolStartJobsTest {
    /**
     * A getter, so CampusRepository is resolved from the shared koin on each use.
     */
    private val campuses get() = koin.get<CampusRepository>()

    @Test
    fun `a school is registered with its name, and welcome renames it`() = runBlocking<Unit> {
        val register = koin.get<RegisterViewModel>()
        register.onIntent(RegisterIntent.SchoolNameChanged("Riverside School"))
        // Continue moves from the name step to Login, which is awaited before any credentials are
        // typed.
        register.onIntent(RegisterIntent.Continue)
        register.state.await { it.step == RegisterStep.Login }
        register.onIntent(RegisterIntent.EmailChanged("head@riverside.test"))
        register.onIntent(RegisterIntent.PasswordChanged("river-pass-1"))
        register.onIntent(RegisterIntent.ConfirmPasswordChanged("river-pass-1"))
        register.onIntent(RegisterIntent.Submit)
        // schoolNamed = true reports that the name from the first step was applied.
        assertEquals(RegisterEffect.Registered(schoolNamed = true), register.effects.await())
        val organizations = koin.get<OrganizationRepository>()
        // The organization reads back successfully, so registration leaves the app signed in as
        // the new school.
        assertEquals("Riverside School", (organizations.get() as AppResult.Success).data.name)

        val welcome = koin.get<WelcomeViewModel>()
        welcome.onIntent(WelcomeIntent.SchoolNameChanged("Riverside High"))
        welcome.onIntent(WelcomeIntent.Save)
        assertEquals(WelcomeEffect.Done, welcome.effects.await())
        assertEquals("Riverside High", (organizations.get() as AppResult.Success).data.name)
    }

    @Test
    fun `a super admin's only branch opens by itself, and an added branch opens next`() = runBlocking<Unit> {
        standIn.registerSchool("head@branches.test")
        koin.signIn("head@branches.test")
        val pick = koin.get<BranchListViewModel>()
        // single throws unless the new school has exactly one campus.
        val main = (campuses.list() as AppResult.Success).data.single()
        // No intent is sent: creating the view model alone yields the selection of the only
        // branch.
        assertEquals(BranchListEffect.BranchSelected(main.id), pick.effects.await())
        assertEquals(main.id, campuses.activeCampusId())

        // A second instance waits for its list to load before opening the create form.
        val switch = koin.get<BranchListViewModel>()
        switch.state.await { !it.loading }
        switch.onIntent(BranchListIntent.OpenCreate)
        switch.onIntent(BranchListIntent.NameChanged("North Wing"))
        switch.onIntent(BranchListIntent.CodeChanged("NORTH"))
        switch.onIntent(BranchListIntent.SubmitCreate)
        // The cast throws if the effect is anything other than a branch selection.
        val opened = switch.effects.await() as BranchListEffect.BranchSelected
        assertEquals(opened.campusId, campuses.activeCampusId())
        // The list comes back in creation order: the first branch, then North Wing.
        assertEquals(listOf(main.name, "North Wing"), (campuses.list() as AppResult.Success).data.map { it.name })
    }

    companion object {
        @JvmField @RegisterExtension val standIn = StandIn()
        /**
         * Assigned in start before any test runs.
         */
        lateinit var koin: Koin

        @JvmStatic @BeforeAll
        fun start() {
            koin = startApp()
        }
    }
}
