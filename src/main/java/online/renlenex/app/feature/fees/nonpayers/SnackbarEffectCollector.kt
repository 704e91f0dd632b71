/*
 * Collects non-payer effects and shows each message in the given snackbar host.
 */
package online.renlenex.app.feature.fees.nonpayers

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.flow.FlowCollector

/**
 * The exhaustive effect collector; shows each effect's message in the snackbar.
 */
internal class SnackbarEffectCollector(
    private val snackbar: SnackbarHostState,
) : FlowCollector<NonPayersEffect> {
    /**
     * Suspends while the snackbar is shown, so effects display one after another.
     */
    override suspend fun emit(effect: NonPayersEffect) {
        // Sent and Error display the same way, differing only in message.
        when (effect) {
            is NonPayersEffect.Sent -> snackbar.showSnackbar(effect.message)
            is NonPayersEffect.Error -> snackbar.showSnackbar(effect.message)
        }
    }
}
