/*
 * One-off Users screen effects; ShowMessage is the only kind defined.
 */
package online.renlenex.app.feature.users

import online.renlenex.app.core.mvi.UiEffect

sealed interface UsersEffect : UiEffect {
    data class ShowMessage(val text: String) : UsersEffect // a Snackbar message
}
