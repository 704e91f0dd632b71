/*
 * Drives the account deletion screen: it loads deletion info on creation, takes password edits,
 * shows a confirmation step, then calls the repository delete. Every change goes through setState
 * copies, and success is sent as a Deleted effect rather than stored.
 */
package online.renlenex.app.feature.auth.delete

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.DomainError
import online.renlenex.app.domain.repository.AuthRepository

internal class DeleteAccountViewModel(
    private val authRepository: AuthRepository,
) : MviViewModel<DeleteAccountState, DeleteAccountIntent, DeleteAccountEffect>(DeleteAccountState()) {

    init {
        // Runs on creation, so the default isLoading = true stays until the first result arrives.
        load()
    }

    override fun onIntent(intent: DeleteAccountIntent) {
        when (intent) {
            DeleteAccountIntent.Retry -> load()

            is DeleteAccountIntent.PasswordChanged -> setState {
                // Typing clears both errors, so old messages disappear.
                copy(password = intent.value, passwordError = null, errorMessage = null)
            }

            DeleteAccountIntent.DeleteTapped -> {
                // Does nothing until info loads, because it is not yet known whether a password is
                // needed.
                val info = currentState.info ?: return
                // Example: if requiresPassword is true and the password is all spaces, a field
                // error shows and no dialog opens. If it is false, the dialog opens even with no
                // password.
                if (info.requiresPassword && currentState.password.isBlank()) {
                    setState { copy(passwordError = "Enter your password to confirm") }
                } else {
                    setState { copy(errorMessage = null, confirming = true) }
                }
            }

            DeleteAccountIntent.ConfirmDismissed -> {
                // Dismissing is ignored while a delete is running, so the dialog stays open until
                // the request fails.
                if (!currentState.isDeleting) setState { copy(confirming = false) }
            }

            DeleteAccountIntent.ConfirmTapped -> delete()
        }
    }

    private fun load() {
        // Clears the previous load error, so Retry shows loading again.
        setState { copy(isLoading = true, loadError = null) }
        viewModelScope.launch {
            when (val result = authRepository.accountDeletionInfo()) {
                is AppResult.Success -> setState { copy(isLoading = false, info = result.data) }
                is AppResult.Failure -> setState { copy(isLoading = false, loadError = result.error.message) }
            }
        }
    }

    private fun delete() {
        // A snapshot, so the request uses the password present at the tap.
        val current = currentState
        val info = current.info ?: return
        setState { copy(isDeleting = true) }
        viewModelScope.launch {
            // The password is only sent when the account requires one.
            val result = authRepository.deleteAccount(
                current.password.takeIf { info.requiresPassword },
            )
            // On success isDeleting stays true, and only the Deleted effect is sent.
            when (result) {
                is AppResult.Success -> sendEffect(DeleteAccountEffect.Deleted)
                is AppResult.Failure -> {
                    val error = result.error
                    // A Validation error shows only its "password" field error, or null if it has
                    // none; any other error shows its message.
                    setState {
                        copy(
                            confirming = false,
                            isDeleting = false,
                            passwordError = (error as? DomainError.Validation)?.fieldErrors?.get("password"),
                            errorMessage = if (error is DomainError.Validation) null else error.message,
                        )
                    }
                }
            }
        }
    }
}
