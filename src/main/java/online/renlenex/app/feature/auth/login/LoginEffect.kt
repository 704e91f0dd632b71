package online.renlenex.app.feature.auth.login

import online.renlenex.app.core.mvi.UiEffect

/**
 * One-shot [UiEffect]s of the login screen, such as navigation ([NavigateHome])
 * or a snackbar ([ShowMessage]). Kept separate from [LoginState].
 */
internal sealed interface LoginEffect : UiEffect {

    /** Authenticated – navigate to home. */
    data object NavigateHome : LoginEffect

    /** Transient snackbar message. */
    data class ShowMessage(val text: String) : LoginEffect
}
