package online.renlenex.app.feature.auth.register

import online.renlenex.app.core.mvi.UiState

/** Sign-up state. */
data class RegisterState(
    val step: RegisterStep = RegisterStep.School,
    val schoolName: String = "",
    val campusName: String = "",
    val schoolNameError: String? = null,
    val email: String = "",
    val password: String = "",
    val confirmPassword: String = "",
    val registrationCode: String = "",
    val showRegistrationCode: Boolean = false,
    val isSubmitting: Boolean = false,
    val emailError: String? = null,
    val passwordError: String? = null,
    val confirmPasswordError: String? = null,
    val generalError: String? = null,
) : UiState
