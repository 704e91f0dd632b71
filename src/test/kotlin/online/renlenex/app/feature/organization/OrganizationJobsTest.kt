/*
 * Drives the school's settings screens end to end through their view models, each fetched from the
 * Koin container that startApp builds, against a school that the StandIn extension registers for
 * each test. The signedIn helper registers a school under a per-test owner email, signs in and
 * sets the active campus before any view model is created. Each test sends intents, then either
 * reads currentState at once for form errors or waits on state and effects through the await and
 * next helpers. A second view model of the same kind is then fetched, so each test's last checks
 * read what was stored rather than what the editing screen held.
 */
package online.renlenex.app.feature.organization

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import online.renlenex.app.domain.model.BillingFrequency
import online.renlenex.app.domain.model.Campus
import online.renlenex.app.domain.model.CollectionFrequency
import online.renlenex.app.domain.model.DiscountKind
import online.renlenex.app.domain.model.DiscountType
import online.renlenex.app.domain.model.ThermalWidth
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.feature.organization.banks.AddEditBankEffect
import online.renlenex.app.feature.organization.banks.AddEditBankIntent
import online.renlenex.app.feature.organization.banks.AddEditBankViewModel
import online.renlenex.app.feature.organization.banks.BankAccountsIntent
import online.renlenex.app.feature.organization.banks.BankAccountsViewModel
import online.renlenex.app.feature.organization.detail.OrgDetailViewModel
import online.renlenex.app.feature.organization.fees.FeePreferencesEffect
import online.renlenex.app.feature.organization.fees.FeePreferencesIntent
import online.renlenex.app.feature.organization.fees.FeePreferencesViewModel
import online.renlenex.app.feature.organization.rules.RulesIntent
import online.renlenex.app.feature.organization.rules.RulesViewModel
import online.renlenex.app.feature.organization.services.OptionalServicesIntent
import online.renlenex.app.feature.organization.services.OptionalServicesViewModel
import online.renlenex.app.testing.StandIn
import online.renlenex.app.testing.signIn
import online.renlenex.app.testing.startApp
import org.junit.jupiter.api.extension.RegisterExtension
import org.koin.core.Koin
import org.koin.core.parameter.parametersOf

/** The organization's settings, each through its view model as Koin builds it, against the stand-in. */
class OrganizationJobsTest {
    companion object {
        @JvmField @RegisterExtension
        val standIn = StandIn()
    }

    /** A new school's owner, signed in, on the school's branch (as the branch picker leaves it). */
    private fun signedIn(tag: String): Koin {
        // The tag gives each test its own owner email, so every test works on a school of its own.
        val school = standIn.registerSchool("owner@$tag.test")
        return startApp().apply {
            signIn(school.email)
            // Sets the active campus directly, as picking the branch would, so screens that read
            // the branch from CampusRepository have one.
            get<CampusRepository>().setActiveCampus(Campus(school.campusId, "Main campus", "MAIN", null, null))
        }
    }

    /**
     * Suspends until the state flow holds a value that passes check and returns it; a StateFlow
     * replays its current value, so a state that already matches returns at once, and after 10
     * seconds withTimeout throws and fails the test.
     */
    private suspend fun <S> StateFlow<S>.await(check: (S) -> Boolean): S = withTimeout(10.seconds) { first(check) }
    /**
     * Takes the next effect sent after the call, failing the test if none arrives within 10
     * seconds.
     */
    private suspend fun <E> Flow<E>.next(): E = withTimeout(10.seconds) { first() }

    @Test
    fun `the school's profile is edited, with its logo, and shown`() = runBlocking {
        val app = signedIn("profile")
        val edit = app.get<OrgProfileViewModel>()
        // The name comes from the school's registration; waiting for loading to end keeps the
        // later edits from being overwritten by the load.
        assertEquals("Test School", edit.state.await { !it.isLoading }.name)
        // Tagline, phone and address are required: all are reported at once.
        edit.onIntent(OrgProfileIntent.Submit)
        // Read straight after Submit, so the required-field checks must run within onIntent,
        // before anything is sent.
        assertNotNull(edit.currentState.taglineError)
        assertNotNull(edit.currentState.phoneError)
        assertNotNull(edit.currentState.addressError)
        // The trailing space is trimmed on save: the detail screen shows the name without it.
        edit.onIntent(OrgProfileIntent.NameChanged("Green Valley School "))
        edit.onIntent(OrgProfileIntent.TaglineChanged("Learn and grow"))
        edit.onIntent(OrgProfileIntent.PhoneChanged("0181 222333"))
        edit.onIntent(OrgProfileIntent.AddressChanged("12 Mall Road, Jalandhar"))
        edit.onIntent(OrgProfileIntent.Submit)
        assertIs<OrgProfileEffect.Saved>(edit.effects.next())
        // Any few bytes serve as the logo; the upload sets isUploadingLogo and then a logoUrl,
        // which is awaited on the next line.
        edit.onIntent(OrgProfileIntent.LogoPicked(byteArrayOf(0x89.toByte(), 0x50, 0x4E, 0x47)))
        val logo = edit.state.await { !it.isUploadingLogo && it.logoUrl != null }.logoUrl!!
        assertNull(edit.currentState.logoError)

        // A separate detail view model loads the organization afresh, so its fields show what the
        // server kept.
        val detail = app.get<OrgDetailViewModel>()
        val org = detail.state.await { !it.isLoading && it.organization != null }.organization!!
        assertEquals(listOf("Green Valley School", "Learn and grow", "12 Mall Road, Jalandhar", logo), listOf(org.name, org.tagline, org.address, org.logoUrl))
        // Branches may arrive after the organization, so they are awaited on their own; the new
        // school has just its main campus.
        assertEquals(listOf("Main campus"), detail.state.await { it.branches.isNotEmpty() }.branches.map { it.name })
    }

    @Test
    fun `fee preferences are saved with the late-fee rule`() = runBlocking {
        val app = signedIn("prefs")
        val vm = app.get<FeePreferencesViewModel>()
        // Waits for the stored preferences to load, so the errors after the first Save come from
        // the empty choices.
        vm.state.await { !it.isLoading }
        // Nothing picked yet: both choices are asked for.
        vm.onIntent(FeePreferencesIntent.Save)
        assertNotNull(vm.currentState.frequencyError)
        assertNotNull(vm.currentState.discountError)
        vm.onIntent(FeePreferencesIntent.FrequencyChanged(CollectionFrequency.QUARTERLY))
        vm.onIntent(FeePreferencesIntent.DiscountChanged(DiscountType.PERCENT))
        vm.onIntent(FeePreferencesIntent.ThermalWidthChanged(ThermalWidth.MM_58))
        vm.onIntent(FeePreferencesIntent.LateFeeEnabledChanged(true))
        // Free text with a unit: the grace days come back as "7" from a fresh load.
        vm.onIntent(FeePreferencesIntent.LateFeeGraceDaysChanged("7 days"))
        vm.onIntent(FeePreferencesIntent.LateFeeTypeChanged(DiscountKind.PERCENT))
        // With PERCENT as the late-fee type, 150 is above 100 and is refused on the next Save.
        vm.onIntent(FeePreferencesIntent.LateFeeValueChanged("150"))
        vm.onIntent(FeePreferencesIntent.Save)
        // Over 100 per cent is refused before anything is sent.
        assertNotNull(vm.currentState.lateFeeValueError)
        // Read back as "2.50", with two decimal places.
        vm.onIntent(FeePreferencesIntent.LateFeeValueChanged("2.5"))
        vm.onIntent(FeePreferencesIntent.Save)
        assertIs<FeePreferencesEffect.Saved>(vm.effects.next())

        // A second view model loads what was saved, so these values come from storage, not the
        // edited form.
        val again = app.get<FeePreferencesViewModel>().state.await { !it.isLoading }
        assertEquals(listOf(CollectionFrequency.QUARTERLY, DiscountType.PERCENT, ThermalWidth.MM_58), listOf(again.collectionFrequency, again.discountType, again.thermalWidth))
        assertEquals(listOf(true, "7", "2.50"), listOf(again.lateFeeEnabled, again.lateFeeGraceDays, again.lateFeeValue))
        assertEquals(DiscountKind.PERCENT, again.lateFeeType)
    }

    @Test
    fun `bank accounts are added, edited and removed`() = runBlocking {
        val app = signedIn("banks")
        // An id of -1 opens a blank form that adds an account.
        val add = app.get<AddEditBankViewModel> { parametersOf(-1L) }
        add.onIntent(AddEditBankIntent.BankNameChanged("State Bank"))
        add.onIntent(AddEditBankIntent.AccountNumberChanged("30012345678"))
        // Words with spaces fail the UPI id check on Submit.
        add.onIntent(AddEditBankIntent.UpiVpaChanged("school at sbi"))
        add.onIntent(AddEditBankIntent.Submit)
        // Not a UPI id: caught on the form.
        assertNotNull(add.currentState.upiVpaError)
        // Surrounding spaces are trimmed: the list shows the id without them.
        add.onIntent(AddEditBankIntent.UpiVpaChanged(" school@sbi "))
        add.onIntent(AddEditBankIntent.Submit)
        assertIs<AddEditBankEffect.Saved>(add.effects.next())
        // An id of 0 also opens a blank form that adds, since the list afterwards holds two
        // accounts.
        val second = app.get<AddEditBankViewModel> { parametersOf(0L) }
        second.onIntent(AddEditBankIntent.BankNameChanged("HDFC Bank"))
        second.onIntent(AddEditBankIntent.AccountNumberChanged("50100123456789"))
        second.onIntent(AddEditBankIntent.Submit)
        assertIs<AddEditBankEffect.Saved>(second.effects.next())

        val list = app.get<BankAccountsViewModel>()
        val accounts = list.state.await { !it.isLoading && it.accounts.size == 2 }.accounts
        // Accounts are listed in the order they were added; the second was saved with no UPI id,
        // so its value is null.
        assertEquals(listOf("school@sbi", null), accounts.map { it.upiVpa })
        // A real id loads that account into the form, so the bank name is already filled in.
        val edit = app.get<AddEditBankViewModel> { parametersOf(accounts[1].id) }
        assertEquals("HDFC Bank", edit.state.await { !it.isLoading }.bankName)
        edit.onIntent(AddEditBankIntent.InstructionsChanged("Quote the admission number"))
        edit.onIntent(AddEditBankIntent.Submit)
        assertIs<AddEditBankEffect.Saved>(edit.effects.next())
        // The list view model fetched earlier updates after the edit, without a new view model
        // being fetched.
        list.state.await { it.accounts.getOrNull(1)?.instructions == "Quote the admission number" }

        // Deleting takes two steps: the click picks the account and the confirmation removes it.
        list.onIntent(BankAccountsIntent.DeleteClicked(accounts[0]))
        list.onIntent(BankAccountsIntent.DeleteConfirmed)
        // Waits for isDeleting to clear as well, so the list is the one reloaded after the delete.
        assertEquals(listOf("HDFC Bank"), list.state.await { !it.isDeleting && it.accounts.size == 1 }.accounts.map { it.bankName })
    }

    @Test
    fun `optional services get tiers, lose them and are removed`() = runBlocking {
        val app = signedIn("services")
        val vm = app.get<OptionalServicesViewModel>()
        vm.state.await { !it.isLoading }
        vm.onIntent(OptionalServicesIntent.AddServiceNameChanged("Hostel"))
        vm.onIntent(OptionalServicesIntent.AddServiceSubmit)
        val hostel = vm.state.await { it.services.size == 1 }.services[0]
        // Opens the tier form for this service; TierSubmit adds the tier to it.
        vm.onIntent(OptionalServicesIntent.AddTierClicked(hostel.id))
        vm.onIntent(OptionalServicesIntent.TierLabelChanged("AC room"))
        // No fare yet.
        vm.onIntent(OptionalServicesIntent.TierSubmit)
        assertNotNull(vm.currentState.error)
        vm.onIntent(OptionalServicesIntent.TierAmountChanged("4000"))
        vm.onIntent(OptionalServicesIntent.TierFrequencyChanged(BillingFrequency.QUARTERLY))
        vm.onIntent(OptionalServicesIntent.TierSubmit)
        // A cleared tierForm shows the tier was saved and the form closed.
        vm.state.await { it.tierForm == null && it.services[0].tiers.size == 1 }
        vm.onIntent(OptionalServicesIntent.AddTierClicked(hostel.id))
        vm.onIntent(OptionalServicesIntent.TierLabelChanged("Dormitory"))
        vm.onIntent(OptionalServicesIntent.TierAmountChanged("2500"))
        // No frequency chosen for this tier, so it is saved as MONTHLY, as the next assertion
        // expects.
        vm.onIntent(OptionalServicesIntent.TierSubmit)
        val tiers = vm.state.await { it.tierForm == null && it.services[0].tiers.size == 2 }.services[0].tiers
        assertEquals(listOf("AC room" to BillingFrequency.QUARTERLY, "Dormitory" to BillingFrequency.MONTHLY), tiers.map { it.label to it.billingFrequency })
        vm.onIntent(OptionalServicesIntent.AddServiceNameChanged("Transport"))
        vm.onIntent(OptionalServicesIntent.AddServiceSubmit)
        val transport = vm.state.await { it.services.size == 2 }.services[1]
        // Removes the first tier of the first service and the whole second service, leaving one
        // service with one tier.
        vm.onIntent(OptionalServicesIntent.DeleteTier(hostel.id, tiers[0].id))
        vm.onIntent(OptionalServicesIntent.DeleteService(transport.id))
        vm.state.await { it.services.size == 1 && it.services[0].tiers.size == 1 }

        // What the server kept is what a fresh screen shows.
        val again = app.get<OptionalServicesViewModel>().state.await { !it.isLoading }
        assertEquals(listOf("Hostel" to listOf("Dormitory")), again.services.map { s -> s.name to s.tiers.map { it.label } })
    }

    @Test
    fun `rules for students and staff are saved`() = runBlocking {
        val app = signedIn("rules")
        val vm = app.get<RulesViewModel>()
        vm.state.await { !it.isLoading }
        // The trailing newline is dropped on save, as the text read back shows.
        vm.onIntent(RulesIntent.StudentRulesChanged("Be on time\nWear the uniform\n"))
        vm.onIntent(RulesIntent.StudentRulesFormatChanged("NUMBERED"))
        // Surrounding spaces are trimmed on save.
        vm.onIntent(RulesIntent.EmployeeRulesChanged("  Sign in by 8  "))
        vm.onIntent(RulesIntent.Save)
        // Waits for saving to end and the success note to be set.
        assertEquals("Rules saved", vm.state.await { !it.isSaving && it.successMessage != null }.successMessage)
        // A further edit takes the saved note away, since it no longer describes the text.
        vm.onIntent(RulesIntent.EmployeeRulesFormatChanged("BULLETED"))
        assertNull(vm.currentState.successMessage)

        val again = app.get<RulesViewModel>().state.await { !it.isLoading }
        assertEquals(listOf("Be on time\nWear the uniform", "NUMBERED", "Sign in by 8", "PLAIN"),
            listOf(again.studentRules, again.studentRulesFormat, again.employeeRules, again.employeeRulesFormat))
        // Also confirms the fresh load raised no error.
        assertTrue(again.loadError == null)
    }
}
