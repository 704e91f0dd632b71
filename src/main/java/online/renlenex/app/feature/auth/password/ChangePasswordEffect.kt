/*
 * Declares the two one-shot effects, Done and LoggedOut, of the change-password flow.
 */
package online.renlenex.app.feature.auth.password

import online.renlenex.app.core.mvi.UiEffect

sealed interface ChangePasswordEffect : UiEffect {
    data object Done : ChangePasswordEffect
    data object LoggedOut : ChangePasswordEffect
}
