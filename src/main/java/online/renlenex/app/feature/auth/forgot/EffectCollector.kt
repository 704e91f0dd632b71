/*
 * Collects forgot-password effects from a flow, passing each Done message to the done callback and
 * each ShowMessage text to the snackbar host.
 */
package online.renlenex.app.feature.auth.forgot

import androidx.compose.material3.SnackbarHostState

import kotlinx.coroutines.flow.FlowCollector

/** Routes one-shot [ForgotPasswordEffect]s to the done callback or a snackbar. */
internal class EffectCollector(
    private val onDone: (String) -> Unit,
    private val snackbar: SnackbarHostState,
) : FlowCollector<ForgotPasswordEffect> {
    override suspend fun emit(value: ForgotPasswordEffect) {
        // showSnackbar suspends until the snackbar is dismissed, so the next effect waits until
        // then.
        when (value) {
            is ForgotPasswordEffect.Done -> onDone(value.message)
            is ForgotPasswordEffect.ShowMessage -> snackbar.showSnackbar(value.text)
        }
    }
}
