/*
 * Holds and edits an organization's fee settings: collection frequency, discount type, receipt
 * thermal width and an optional late-fee rule. Loading reads the organization record first and
 * then the late-fee rule, and both are merged into one state. Field intents update the state,
 * while Save validates that state and writes the organization preferences before the late-fee
 * rule. The late-fee rule is written only if the first write succeeds. A super admin's late-fee
 * rule is scoped to the active campus, and every other user sends a null campus.
 */
package online.renlenex.app.feature.organization.fees

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.CollectionFrequency
import online.renlenex.app.domain.model.DiscountKind
import online.renlenex.app.domain.model.DiscountType
import online.renlenex.app.domain.model.LateFeeRule
import online.renlenex.app.domain.model.ThermalWidth
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.FeeRepository
import online.renlenex.app.domain.repository.OrganizationRepository

class FeePreferencesViewModel(
    private val organizationRepository: OrganizationRepository,
    private val feeRepository: FeeRepository,
    private val authRepository: AuthRepository,
    private val campusRepository: CampusRepository,
) : MviViewModel<FeePreferencesState, FeePreferencesIntent, FeePreferencesEffect>(
    FeePreferencesState(),
) {
    /**
     * Loading starts as soon as the view model is built, so the first state the screen sees is
     * already loading.
     */
    init {
        load()
    }

    /**
     * The campus context for fee rules: a super admin uses the active campus; everyone else
     * gets null.
     */
    private fun lateFeeCampusId(): Long? {
        val user = authRepository.currentUser()
        return if (user?.isSuperAdmin == true) campusRepository.activeCampusId() else null
    }

    /**
     * Each field intent copies its value into state and clears that field's error and the success
     * message, so old feedback goes away on the next edit. Grace-day input keeps only its digits,
     * so "1a5" becomes "15". Thermal width has no error of its own to clear.
     */
    override fun onIntent(intent: FeePreferencesIntent) = when (intent) {
        FeePreferencesIntent.Load -> load()
        is FeePreferencesIntent.FrequencyChanged ->
            setState { copy(collectionFrequency = intent.value, frequencyError = null, successMessage = null) }
        is FeePreferencesIntent.DiscountChanged ->
            setState { copy(discountType = intent.value, discountError = null, successMessage = null) }
        is FeePreferencesIntent.ThermalWidthChanged ->
            setState { copy(thermalWidth = intent.value, successMessage = null) }
        is FeePreferencesIntent.LateFeeEnabledChanged ->
            setState { copy(lateFeeEnabled = intent.value, lateFeeGraceError = null, lateFeeValueError = null, successMessage = null) }
        is FeePreferencesIntent.LateFeeGraceDaysChanged ->
            setState { copy(lateFeeGraceDays = intent.value.filter { char -> char.isDigit() }, lateFeeGraceError = null, successMessage = null) }
        is FeePreferencesIntent.LateFeeTypeChanged ->
            setState { copy(lateFeeType = intent.value, lateFeeValueError = null, successMessage = null) }
        is FeePreferencesIntent.LateFeeValueChanged ->
            setState { copy(lateFeeValue = intent.value, lateFeeValueError = null, successMessage = null) }
        FeePreferencesIntent.Save -> save()
    }

    private fun load() {
        // A retry through the Load intent clears any earlier load error before the request starts.
        setState { copy(isLoading = true, loadError = null) }
        viewModelScope.launch {
            when (val org = organizationRepository.get()) {
                is AppResult.Failure -> setState { copy(isLoading = false, loadError = org.error.message) }

                is AppResult.Success -> {
                    // Late-fee rule editing is optional — if it can't be read, the org data
                    // still loads with a default rule.
                    val lateFee = (feeRepository.lateFeeRule(lateFeeCampusId()) as? AppResult.Success)?.data
                    // A failed late-fee read falls back to a default rule, and lateFeeLoaded below
                    // stays false.
                    val rule = lateFee ?: LateFeeRule()
                    setState {
                        // lateFeeLoaded records whether a rule was actually read, and save uses it
                        // to decide whether the rule must be written back even when it is
                        // disabled.
                        copy(
                            isLoading = false,
                            collectionFrequency = CollectionFrequency.fromValue(org.data.feeCollectionFrequency),
                            discountType = DiscountType.fromValue(org.data.discountType),
                            thermalWidth = ThermalWidth.fromValue(org.data.receiptThermalWidth),
                            lateFeeEnabled = rule.enabled,
                            lateFeeGraceDays = if (rule.enabled || rule.graceDays > 0) {
                                // A disabled rule with zero grace days shows a blank field, while
                                // a disabled rule with 3 days still shows "3".
                                rule.graceDays.toString()
                            } else {
                                ""
                            },
                            lateFeeType = rule.type,
                            lateFeeValue = if (rule.enabled) rule.value else "",
                            lateFeeLoaded = lateFee != null,
                        )
                    }
                }
            }
        }
    }

    private fun save() {
        // The coroutine below works from this snapshot, so edits made while saving are not sent.
        val s = currentState
        // This ignores a repeated Save while a write is still in flight.
        if (s.isSaving) return

        val frequencyError = if (s.collectionFrequency == null) "Select a collection frequency" else null
        val discountError = if (s.discountType == null) "Select a discount type" else null

        // The late-fee fields are only validated when the late fee is enabled.
        var graceError: String? = null
        var valueError: String? = null
        if (s.lateFeeEnabled) {
            // A blank grace value parses to null, which becomes -1 and is flagged, while "0"
            // passes.
            if ((s.lateFeeGraceDays.trim().toIntOrNull() ?: -1) < 0) {
                graceError = "Enter the grace period in days"
            }
            val value = s.lateFeeValue.trim().toDoubleOrNull()
            when {
                // Input such as "abc" or "0" fails here.
                value == null || value <= 0.0 -> valueError = "Enter an amount greater than zero"
                // A value of 150 is rejected only for PERCENT, and any other kind accepts it.
                s.lateFeeType == DiscountKind.PERCENT && value > 100.0 -> valueError = "Percentage cannot exceed 100"
            }
        }

        if (frequencyError != null || discountError != null ||
            graceError != null || valueError != null
        ) {
            // All four errors are set together, so a field that is now valid gets its old error
            // cleared to null.
            setState {
                copy(
                    frequencyError = frequencyError,
                    discountError = discountError,
                    lateFeeGraceError = graceError,
                    lateFeeValueError = valueError,
                )
            }
            return
        }

        // isSaving is set before launching, so a second Save returns early at the guard.
        setState { copy(isSaving = true, saveError = null, successMessage = null) }
        viewModelScope.launch {
            // The two non-null assertions hold because validation returned early when either field
            // was null.
            when (
                val saved = organizationRepository.saveFeePreferences(
                    collectionFrequency = s.collectionFrequency!!.value,
                    discountType = s.discountType!!.value,
                    receiptThermalWidth = s.thermalWidth.value,
                )
            ) {
                is AppResult.Failure -> setState { copy(isSaving = false, saveError = saved.error.message) }

                is AppResult.Success -> {
                    // Persist the late-fee rule when it was loaded or is enabled, so turning a
                    // late fee off is saved too.
                    if (s.lateFeeLoaded || s.lateFeeEnabled) {
                        // Super admins need an explicit branch; everyone else sends null.
                        val feeCampus = lateFeeCampusId()
                        // At this point the organization preferences are already saved, but the
                        // late-fee rule is not written and the error is shown instead.
                        if (authRepository.currentUser()?.isSuperAdmin == true && feeCampus == null) {
                            setState {
                                copy(isSaving = false, saveError = "Pick a branch before setting late fees.")
                            }
                            return@launch
                        }
                        // When the late fee is off and the grace field is blank, graceDays is
                        // stored as 0.
                        val rule = LateFeeRule(
                            enabled = s.lateFeeEnabled,
                            graceDays = s.lateFeeGraceDays.trim().toIntOrNull() ?: 0,
                            type = s.lateFeeType,
                            // Don't persist a stale value while turned off.
                            value = if (s.lateFeeEnabled) s.lateFeeValue.trim() else "0",
                        )
                        // feeCampus is the active campus for a super admin and null for everyone
                        // else.
                        when (val feeSaved = feeRepository.saveLateFeeRule(rule, feeCampus)) {
                            is AppResult.Failure ->
                                setState { copy(isSaving = false, saveError = feeSaved.error.message) }
                            is AppResult.Success -> {
                                // Setting lateFeeLoaded to true means later saves keep writing the
                                // rule, so switching it off afterwards is persisted too.
                                setState { copy(isSaving = false, lateFeeLoaded = true, successMessage = "Fee preferences saved") }
                                sendEffect(FeePreferencesEffect.Saved)
                            }
                        }
                        // This return stops the shared success path below from running a second
                        // time.
                        return@launch
                    }
                    // This is reached only when no rule was loaded and the late fee is off, so
                    // only the organization preferences were written.
                    setState { copy(isSaving = false, successMessage = "Fee preferences saved") }
                    sendEffect(FeePreferencesEffect.Saved)
                }
            }
        }
    }
}
