/*
 * Turns user intents into state changes for a two-step password reset, moving from Ask to Verify
 * once the repository accepts an email. Each field edit clears only that field's error and the
 * general error, so old messages vanish as the user types. sendCode and submit do nothing while
 * isSubmitting is set. Each checks input locally, then launches one repository call whose Failure
 * goes through handleError. Times from the injected clock gate resends and code expiry, and a
 * finished reset is sent once as a Done effect rather than kept in state.
 */
package online.renlenex.app.feature.auth.forgot

import androidx.lifecycle.viewModelScope
import kotlin.time.Clock
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.DomainError
import online.renlenex.app.domain.repository.AuthRepository

/**
 * Drives the forgot-password flow: ask for the email, send a code, then verify the code and set a
 * new password.
 */
class ForgotPasswordViewModel(
    private val authRepository: AuthRepository,
    private val clock: Clock = Clock.System,
) : MviViewModel<ForgotPasswordState, ForgotPasswordIntent, ForgotPasswordEffect>(ForgotPasswordState()) {

    override fun onIntent(intent: ForgotPasswordIntent) {
        when (intent) {
            is ForgotPasswordIntent.EmailChanged ->
                setState { it.copy(email = intent.value, emailError = null, generalError = null) }

            is ForgotPasswordIntent.CodeChanged ->
                setState {
                    // Non-digits are stripped before truncating, so a pasted "12-34 5678" becomes
                    // "12345678" and then "123456".
                    it.copy(code = intent.value.filter(Char::isDigit).take(CODE_LENGTH), codeError = null, generalError = null)
                }

            is ForgotPasswordIntent.NewPasswordChanged ->
                setState { it.copy(newPassword = intent.value, newPasswordError = null, generalError = null) }

            is ForgotPasswordIntent.ConfirmPasswordChanged ->
                setState { it.copy(confirmPassword = intent.value, confirmPasswordError = null, generalError = null) }

            ForgotPasswordIntent.SendCode -> sendCode()
            ForgotPasswordIntent.Submit -> submit()

            // Going back to Ask drops the typed code but keeps resendAt, so the cooldown still
            // applies to an immediate send.
            ForgotPasswordIntent.EditEmail ->
                setState { it.copy(phase = ForgotPhase.Ask, code = "", codeError = null, generalError = null) }
        }
    }

    private fun sendCode() {
        // isSubmitting is set before the coroutine starts, so a quick second tap returns here
        // instead of sending a second request.
        if (currentState.isSubmitting) return
        // Ignore resend requests until the cooldown has passed.
        val resendAt = currentState.resendAt
        // The comparison is strict, so a request made exactly at resendAt goes through.
        if (resendAt != null && clock.now() < resendAt) return
        val email = currentState.email.trim()
        // Only a "@" is checked after trimming; server-side Validation errors for "email" still
        // reach emailError through handleError.
        if (!email.contains("@")) {
            setState { it.copy(emailError = "Enter the email address you sign in with") }
            return
        }
        setState { it.copy(isSubmitting = true, emailError = null, generalError = null) }

        viewModelScope.launch {
            // Read before the request, so the confirmation message appears only for a resend from
            // Verify, not for the first send.
            val wasVerify = currentState.phase == ForgotPhase.Verify
            val requestedAt = clock.now()
            when (val result = authRepository.forgotPassword(email)) {
                is AppResult.Success -> {
                    setState {
                        it.copy(
                            phase = ForgotPhase.Verify,
                            code = "",
                            isSubmitting = false,
                            codeError = null,
                            codeExpiresAt = requestedAt + CODE_TTL,
                            resendAt = clock.now() + RESEND_COOLDOWN,
                        )
                    }
                    if (wasVerify) sendEffect(ForgotPasswordEffect.ShowMessage("Sent again, if that address has a Quillary login."))
                }
                is AppResult.Failure -> handleError(result.error)
            }
        }
    }

    private fun submit() {
        if (currentState.isSubmitting) return
        val s = currentState
        if (s.code.length != CODE_LENGTH) {
            setState { it.copy(codeError = "Enter the 6-digit code from the email") }
            return
        }
        val expiresAt = s.codeExpiresAt
        // Skipped while codeExpiresAt is null; at exactly the expiry instant the code already
        // counts as expired.
        if (expiresAt != null && clock.now() >= expiresAt) {
            setState { it.copy(codeError = CODE_EXPIRED) }
            return
        }
        if (s.newPassword.length < MIN_PASSWORD) {
            setState { it.copy(newPasswordError = "Password must be at least 8 characters") }
            return
        }
        if (s.newPassword != s.confirmPassword) {
            setState { it.copy(confirmPasswordError = "Passwords don't match") }
            return
        }
        setState { it.copy(isSubmitting = true, generalError = null) }

        viewModelScope.launch {
            // Uses the snapshot s taken before launch, so edits made while the request is running
            // don't change what is sent.
            when (val result = authRepository.resetPassword(s.email.trim(), s.code, s.newPassword)) {
                is AppResult.Success -> {
                    setState { it.copy(isSubmitting = false) }
                    // Done carries the repository's result text to the screen.
                    sendEffect(ForgotPasswordEffect.Done(result.data))
                }
                is AppResult.Failure -> handleError(result.error)
            }
        }
    }

    /**
     * Clears isSubmitting in both branches so the flow can be retried. Validation field errors map
     * by key onto email, code and newPassword, and fields without a key get null. The general
     * message shows only when no field errors came back.
     */
    private fun handleError(error: DomainError) {
        when (error) {
            is DomainError.Validation -> setState {
                it.copy(
                    isSubmitting = false,
                    emailError = error.fieldErrors["email"],
                    codeError = error.fieldErrors["code"],
                    newPasswordError = error.fieldErrors["newPassword"],
                    generalError = if (error.fieldErrors.isEmpty()) error.message else null,
                )
            }
            else -> setState { it.copy(isSubmitting = false, generalError = error.message) }
        }
    }

    companion object {
        private const val CODE_LENGTH = 6
        private const val MIN_PASSWORD = 8
        private val CODE_TTL = 15.minutes
        private val RESEND_COOLDOWN = 60.seconds
        const val CODE_EXPIRED = "This code has expired. Send a new one."
    }
}
