/*
 * Turns edit-screen effects into UI reactions: a save shows its message in the snackbar, and a
 * deletion calls onBack.
 */
package online.renlenex.app.feature.subjects

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.flow.FlowCollector

/** Edit screen — saves show a message; a deletion leads back. */
internal class SubjectEditScreenEffectCollector(
    private val snackbar: SnackbarHostState,
    private val onBack: () -> Unit,
) : FlowCollector<SubjectEditEffect> {
    /**
     * showSnackbar suspends until the message is dismissed, so the next effect from the flow is
     * not handled until then.
     */
    override suspend fun emit(effect: SubjectEditEffect) {
        when (effect) {
            is SubjectEditEffect.Saved -> snackbar.showSnackbar(effect.message)
            SubjectEditEffect.Deleted -> onBack()
        }
    }
}
