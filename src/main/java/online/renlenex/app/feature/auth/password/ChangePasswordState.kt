package online.renlenex.app.feature.auth.password

import online.renlenex.app.core.mvi.UiState

/** State of the change-password screen. [isForced] is set when the user must change their password. */
data class ChangePasswordState(
    val currentPassword: String = "",
    val newPassword: String = "",
    val confirmPassword: String = "",
    val currentPasswordError: String? = null,
    val newPasswordError: String? = null,
    val confirmPasswordError: String? = null,
    val errorMessage: String? = null,
    val isSubmitting: Boolean = false,
    val isForced: Boolean = false,
    val email: String? = null,
) : UiState
