package online.renlenex.app.feature.exams

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.flow.FlowCollector

/** Collects one-time effects and shows message effects in the snackbar. */
class SnackbarEffectCollector(
    private val snackbar: SnackbarHostState,
) : FlowCollector<CandidatesEffect> {
    override suspend fun emit(value: CandidatesEffect) {
        // showSnackbar suspends until dismissed, so later effects wait. Non-message effects are
        // dropped here.
        when (value) {
            is CandidatesEffect.Message -> snackbar.showSnackbar(value.text)
            else -> {}
        }
    }
}
