package online.renlenex.app.feature.auth.login

import online.renlenex.app.core.mvi.UiIntent

/**
 * All user actions the login screen can emit.
 *
 * Implements [UiIntent] per the MVI contract.
 */
internal sealed interface LoginIntent : UiIntent {
    data class EmailChanged(val value: String) : LoginIntent
    data class PasswordChanged(val value: String) : LoginIntent

    /** User picked a role. */
    data class RoleSelected(val role: LoginRole?) : LoginIntent

    /**
     * Carries no fields, so a submit works from the email and password already held in LoginState.
     */
    data object Submit : LoginIntent

    /** Dismiss the error. */
    data object DismissError : LoginIntent
}
