/*
 * Drives the change-password screen: each text intent stores its field and clears that field's
 * error, and Submit checks the fields locally before calling the repository. Failed checks only
 * set per-field errors; otherwise isSubmitting is raised and the request runs in viewModelScope,
 * ending in a Done effect or an errorMessage.
 */
package online.renlenex.app.feature.auth.password

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.repository.AuthRepository

class ChangePasswordViewModel(
    private val authRepository: AuthRepository,
) : MviViewModel<ChangePasswordState, ChangePasswordIntent, ChangePasswordEffect>(ChangePasswordState()) {

    init {
        // With no current user, isForced stays false and email stays null.
        val user = authRepository.currentUser()
        setState { it.copy(isForced = user?.mustChangePassword ?: false, email = user?.email) }
    }

    override fun onIntent(intent: ChangePasswordIntent) {
        when (intent) {
            is ChangePasswordIntent.CurrentChanged ->
                setState { it.copy(currentPassword = intent.value, currentPasswordError = null, errorMessage = null) }
            is ChangePasswordIntent.NewChanged ->
                setState { it.copy(newPassword = intent.value, newPasswordError = null) }
            is ChangePasswordIntent.ConfirmChanged ->
                setState { it.copy(confirmPassword = intent.value, confirmPasswordError = null) }
            ChangePasswordIntent.DismissError -> setState { it.copy(errorMessage = null) }
            ChangePasswordIntent.Submit -> submit()
            ChangePasswordIntent.LogOut -> logOut()
        }
    }

    private fun submit() {
        val s = currentState
        val currentError = if (s.currentPassword.isBlank()) "Enter your current password" else null
        val newError = when {
            // Length is checked before equality, so a 7-character new password equal to the
            // current one reports "At least 8 characters".
            s.newPassword.length < MIN_PASSWORD -> "At least $MIN_PASSWORD characters"
            s.newPassword == s.currentPassword -> "Choose a password different from your current one"
            else -> null
        }
        val confirmError = if (s.newPassword != s.confirmPassword) "Passwords don't match" else null
        // All three errors are written at once, so a field that now passes has its old error
        // cleared.
        if (currentError != null || newError != null || confirmError != null) {
            setState { it.copy(currentPasswordError = currentError, newPasswordError = newError, confirmPasswordError = confirmError) }
            return
        }
        // On success isSubmitting is left true and only the Done effect follows.
        setState { it.copy(isSubmitting = true, errorMessage = null) }
        viewModelScope.launch {
            // Sends the snapshot taken at submit time, so edits made while the request runs are
            // not sent.
            when (val result = authRepository.changePassword(currentPassword = s.currentPassword, newPassword = s.newPassword)) {
                is AppResult.Success -> sendEffect(ChangePasswordEffect.Done)
                is AppResult.Failure -> setState { it.copy(isSubmitting = false, errorMessage = result.error.message) }
            }
        }
    }

    private fun logOut() {
        viewModelScope.launch {
            authRepository.logout()
            // Emitted only after logout returns.
            sendEffect(ChangePasswordEffect.LoggedOut)
        }
    }

    private companion object {
        const val MIN_PASSWORD = 8
    }
}
