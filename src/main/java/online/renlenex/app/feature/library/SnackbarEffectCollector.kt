/*
 * Shows each library home message effect on the snack bar, one at a time.
 */
package online.renlenex.app.feature.library

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Shows each message effect on the snack bar.
 */
internal class SnackbarEffectCollector(private val snackbar: SnackbarHostState) :
    FlowCollector<LibraryHomeEffect> {
    /**
     * Because showSnackbar suspends until the message is dismissed, the next effect is not handled
     * until then.
     */
    override suspend fun emit(effect: LibraryHomeEffect) {
        when (effect) {
            is LibraryHomeEffect.Message -> snackbar.showSnackbar(effect.text)
        }
    }
}
