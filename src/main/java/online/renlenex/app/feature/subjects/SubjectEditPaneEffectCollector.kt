package online.renlenex.app.feature.subjects

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.flow.FlowCollector

/** Edit pane — saves show a message; other effects are ignored here. */
internal class SubjectEditPaneEffectCollector(
    private val snackbar: SnackbarHostState,
) : FlowCollector<SubjectEditEffect> {
    override suspend fun emit(effect: SubjectEditEffect) {
        // showSnackbar suspends until the message is dismissed, so later effects wait until then.
        if (effect is SubjectEditEffect.Saved) snackbar.showSnackbar(effect.message)
    }
}
