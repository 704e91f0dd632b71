/*
 * Defines the closed set of forgot-password intents: four field edits, each carrying a string
 * value, and three data-object actions with no payload; because the interface is sealed, a when
 * over these intents can be exhaustive.
 */
package online.renlenex.app.feature.auth.forgot

import online.renlenex.app.core.mvi.UiIntent

/** User actions on the forgot-password screen. */
sealed interface ForgotPasswordIntent : UiIntent {
    data class EmailChanged(val value: String) : ForgotPasswordIntent
    data class CodeChanged(val value: String) : ForgotPasswordIntent
    data class NewPasswordChanged(val value: String) : ForgotPasswordIntent
    data class ConfirmPasswordChanged(val value: String) : ForgotPasswordIntent
    data object SendCode : ForgotPasswordIntent
    data object Submit : ForgotPasswordIntent
    data object EditEmail : ForgotPasswordIntent
}
