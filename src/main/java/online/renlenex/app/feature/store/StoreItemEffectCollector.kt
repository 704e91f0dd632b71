/*
 * Receives store item effects as a flow collector: a Message effect shows its text in the
 * snackbar, and Deleted calls onBack.
 */
package online.renlenex.app.feature.store

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.flow.FlowCollector

internal class StoreItemEffectCollector(
    private val snackbar: SnackbarHostState,
    private val onBack: () -> Unit,
) : FlowCollector<StoreItemEffect> {
    override suspend fun emit(value: StoreItemEffect) {
        // showSnackbar suspends, so each later effect waits until the current message is
        // dismissed.
        when (value) {
            is StoreItemEffect.Message -> snackbar.showSnackbar(value.text)
            StoreItemEffect.Deleted -> onBack()
        }
    }
}
