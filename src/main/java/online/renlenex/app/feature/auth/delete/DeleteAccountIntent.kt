/*
 * Closed set of user intents: retrying, changing the password text, tapping delete, and dismissing
 * or confirming a confirmation.
 */
package online.renlenex.app.feature.auth.delete

import online.renlenex.app.core.mvi.UiIntent

internal sealed interface DeleteAccountIntent : UiIntent {
    data object Retry : DeleteAccountIntent
    data class PasswordChanged(val value: String) : DeleteAccountIntent
    data object DeleteTapped : DeleteAccountIntent
    data object ConfirmDismissed : DeleteAccountIntent
    data object ConfirmTapped : DeleteAccountIntent
}
