package online.renlenex.app.feature.auth.login

import online.renlenex.app.core.mvi.UiState

/**
 * Immutable UI snapshot for the login screen.
 *
 * Implements [UiState] per the MVI contract.
 *
 * @property email        current email field value.
 * @property password     current password field value.
 * @property isSubmitting true while a sign-in attempt is in progress.
 * @property emailError   inline validation message; null when there is none.
 * @property passwordError inline validation message; null when there is none.
 * @property formError    error message; null when no error is active.
 * @property role         currently selected role; null when no role is
 *                        selected (treat as [LoginRole.Admin]).
 */
internal data class LoginState(
    val email: String = "",
    val password: String = "",
    val isSubmitting: Boolean = false,
    val emailError: String? = null,
    val passwordError: String? = null,
    val formError: String? = null,
    val role: LoginRole? = null,
) : UiState
