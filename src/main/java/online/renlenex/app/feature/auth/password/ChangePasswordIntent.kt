/*
 * User actions for the change-password flow: three field edits, submit, error dismissal and
 * log-out.
 */
package online.renlenex.app.feature.auth.password

import online.renlenex.app.core.mvi.UiIntent

sealed interface ChangePasswordIntent : UiIntent {
    data class CurrentChanged(val value: String) : ChangePasswordIntent
    data class NewChanged(val value: String) : ChangePasswordIntent
    data class ConfirmChanged(val value: String) : ChangePasswordIntent
    /**
     * Submit, DismissError and LogOut carry no data, so each is a single object.
     */
    data object Submit : ChangePasswordIntent
    data object DismissError : ChangePasswordIntent
    data object LogOut : ChangePasswordIntent
}
