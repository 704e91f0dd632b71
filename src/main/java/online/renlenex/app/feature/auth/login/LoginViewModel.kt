package online.renlenex.app.feature.auth.login

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.DomainError
import online.renlenex.app.domain.usecase.LoginUseCase

/**
 * Sign-in. Dispatches [LoginUseCase]; on success we emit [LoginEffect.NavigateHome].
 * Validation errors are surfaced in-form (the [DomainError.Validation.fieldErrors] merge into
 * [LoginState]); every other failure is shown as the form error.
 *
 * A [NO_MATCH_CODE] unauthorized failure on the School Admin role gets a dedicated message that
 * points toward the likely fix; for every other role or code the error's own message is shown.
 */
internal class LoginViewModel(
    private val loginUseCase: LoginUseCase,
) : MviViewModel<LoginState, LoginIntent, LoginEffect>(LoginState()) {

    override fun onIntent(intent: LoginIntent) {
        when (intent) {
            is LoginIntent.EmailChanged -> setState {
                // Editing a field clears only that field's error and the form error; the other
                // field's error stays.
                copy(email = intent.value, emailError = null, formError = null)
            }
            is LoginIntent.PasswordChanged -> setState {
                copy(password = intent.value, passwordError = null, formError = null)
            }
            is LoginIntent.RoleSelected -> setState { copy(role = intent.role, formError = null) }
            LoginIntent.Submit -> submit()
            LoginIntent.DismissError -> setState { copy(formError = null) }
        }
    }

    private fun submit() {
        // A submit that arrives while one is still in flight is dropped, so the use case never
        // runs twice for one attempt.
        if (currentState.isSubmitting) return
        val role = currentState.effectiveRole
        // Parent and unavailable roles never reach the use case; the submit is ignored with no
        // state change.
        if (role == LoginRole.Parent || !role.available) return
        setState {
            // Errors from the previous attempt are cleared before the new one starts.
            copy(isSubmitting = true, emailError = null, passwordError = null, formError = null)
        }
        viewModelScope.launch {
            when (val result = loginUseCase(currentState.email, currentState.password)) {
                is AppResult.Success -> {
                    // The flag is cleared before the effect is sent, so the form is not left
                    // locked while this view model lives on.
                    setState { copy(isSubmitting = false) }
                    sendEffect(LoginEffect.NavigateHome)
                }
                is AppResult.Failure -> handleError(result.error)
            }
        }
    }

    private fun handleError(error: DomainError) {
        when (error) {
            is DomainError.Validation -> setState {
                // Field errors go to their inputs; the form error is set only when there are none.
                // For example, {"email": "..."} sets emailError and leaves formError null.
                copy(
                    isSubmitting = false,
                    emailError = error.fieldErrors["email"],
                    passwordError = error.fieldErrors["password"],
                    formError = if (error.fieldErrors.isEmpty()) error.message else null,
                )
            }
            is DomainError.Unauthorized -> {
                val text = signInFailureMessage(error)
                setState { copy(isSubmitting = false, formError = text) }
            }
            // Any other failure is shown inline; the form stays usable.
            else -> setState { copy(isSubmitting = false, formError = error.message) }
        }
    }

    private fun signInFailureMessage(error: DomainError.Unauthorized): String? =
        if (error.code == NO_MATCH_CODE && currentState.effectiveRole == LoginRole.Admin) {
            ADMIN_NO_MATCH
        } else {
            error.message
        }

    private companion object {
        const val NO_MATCH_CODE = "LOGIN_NO_MATCH"

        // One string covers wrong-password, wrong-email, and no-such-account; the copy points
        // to the likely fix instead of asserting which one applies.
        const val ADMIN_NO_MATCH =
            "That email and password don't match. Check the email address, or " +
                "set up your school if you haven't registered yet."
    }
}
