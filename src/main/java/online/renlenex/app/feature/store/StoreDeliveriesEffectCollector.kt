/*
 * Turns store page effects into snackbar messages. Only Message effects are shown, and emit
 * suspends until that snackbar is dismissed.
 */
package online.renlenex.app.feature.store

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.flow.FlowCollector

/** Shows deliveries page effects as snackbar messages. */
class StoreDeliveriesEffectCollector(
    private val snackbar: SnackbarHostState,
) : FlowCollector<StorePageEffect> {
    override suspend fun emit(value: StorePageEffect) {
        if (value is StorePageEffect.Message) {
            snackbar.showSnackbar(value.text)
        }
    }
}
