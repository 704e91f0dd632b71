/*
 * Routes each login effect to the screen: NavigateHome calls the logged-in callback, and
 * ShowMessage shows its text in the snackbar.
 */
package online.renlenex.app.feature.auth.login

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects [LoginEffect]s to fire a callback or display a snackbar.
 */
internal class LoginEffectCollector(
    private val onLoggedIn: () -> Unit,
    private val snackbar: SnackbarHostState,
) : FlowCollector<LoginEffect> {

    /**
     * showSnackbar suspends until the snackbar is dismissed, so later effects wait until the
     * current message finishes.
     */
    override suspend fun emit(effect: LoginEffect) {
        when (effect) {
            LoginEffect.NavigateHome        -> onLoggedIn()
            is LoginEffect.ShowMessage   -> snackbar.showSnackbar(effect.text)
        }
    }
}
