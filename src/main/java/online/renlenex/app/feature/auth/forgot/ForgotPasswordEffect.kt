package online.renlenex.app.feature.auth.forgot

import online.renlenex.app.core.mvi.UiEffect

/** One-shot UI events of the forgot-password screen. */
sealed interface ForgotPasswordEffect : UiEffect {
    /**
     * Done's message goes to the done callback, not a snackbar.
     */
    data class Done(val message: String) : ForgotPasswordEffect
    data class ShowMessage(val text: String) : ForgotPasswordEffect
}
