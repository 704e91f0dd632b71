package online.renlenex.app.feature.auth.forgot

import kotlin.time.Instant
import online.renlenex.app.core.mvi.UiState

/** State of the forgot-password screen: the step, the fields with their errors, and the code's deadlines. */
data class ForgotPasswordState(
    val phase: ForgotPhase = ForgotPhase.Ask,
    val email: String = "",
    val code: String = "",
    val newPassword: String = "",
    val confirmPassword: String = "",
    val isSubmitting: Boolean = false,
    val emailError: String? = null,
    val codeError: String? = null,
    val newPasswordError: String? = null,
    val confirmPasswordError: String? = null,
    val generalError: String? = null,
    val codeExpiresAt: Instant? = null,
    val resendAt: Instant? = null,
) : UiState
