/*
 * Runs the parent claim screen as an MVI state machine. Edit intents copy new field values into
 * state, a toggle switches between claim-code entry and admission-details entry, and Submit sends
 * the matching repository request on viewModelScope. Success resets the submitting flag and emits
 * a one-shot Claimed effect. Failure keeps the fields and shows the result's error message.
 */
package online.renlenex.app.feature.parent

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.repository.AuthRepository

/**
 * Owns the claim MVI state machine. Submits EITHER a claim [code] or, in fallback mode, an
 * [admissionNo] + [dateOfBirth] + [phone], and reports the outcome.
 */
class ParentClaimViewModel(
    private val authRepository: AuthRepository,
) : MviViewModel<ParentClaimState, ParentClaimIntent, ParentClaimEffect>(ParentClaimState()) {

    override fun onIntent(intent: ParentClaimIntent) {
        // Every edit clears a previously shown error.
        when (intent) {
            is ParentClaimIntent.CodeChanged -> setState { copy(code = intent.value, error = null) }
            is ParentClaimIntent.AdmissionNoChanged -> setState { copy(admissionNo = intent.value, error = null) }
            is ParentClaimIntent.DateOfBirthChanged -> setState { copy(dateOfBirth = intent.value, error = null) }
            is ParentClaimIntent.PhoneChanged -> setState { copy(phone = intent.value, error = null) }
            // Switching mode keeps the values typed in both modes, so toggling back restores them.
            ParentClaimIntent.ToggleFallback -> setState { copy(useFallback = !useFallback, error = null) }
            ParentClaimIntent.Submit -> submit()
        }
    }

    private fun submit() {
        // The state is read once here, so the request uses the values present at Submit even if
        // edits arrive while it runs.
        val s = currentState
        // Repeated Submit intents are ignored while a request is in flight.
        if (!s.canSubmit || s.isSubmitting) return
        setState { copy(isSubmitting = true, error = null) }
        viewModelScope.launch {
            val result: AppResult<*> = when {
                // Values are trimmed only for the request; state keeps the text as typed.
                s.useFallback -> authRepository.claimParentSessionByDetails(
                    admissionNo = s.admissionNo.trim(),
                    dateOfBirth = s.dateOfBirth.trim(),
                    phone = s.phone.trim(),
                )
                else -> authRepository.claimParentSession(s.code.trim())
            }
            when (result) {
                is AppResult.Success -> {
                    setState { copy(isSubmitting = false) }
                    sendEffect(ParentClaimEffect.Claimed)
                }
                is AppResult.Failure -> setState { copy(isSubmitting = false, error = result.error.message) }
            }
        }
    }
}
