/*
 * Collects FaresEffect values from a flow and shows each Message effect's text in the given
 * snackbar host, ignoring other effects.
 */
package online.renlenex.app.feature.transport

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.flow.FlowCollector

/** Shows message effects through the shared snackbar host. */
internal class FaresEffectCollector(
    private val snackbar: SnackbarHostState,
) : FlowCollector<FaresEffect> {
    override suspend fun emit(effect: FaresEffect) {
        if (effect is FaresEffect.Message) {
            // showSnackbar suspends until the snackbar is dismissed, so collection of later
            // effects waits until then.
            snackbar.showSnackbar(effect.text)
        }
    }
}
