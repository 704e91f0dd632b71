/*
 * Forwards each branch-list effect to a callback: a selection passes its campus id, and sign-out
 * passes nothing.
 */
package online.renlenex.app.feature.branch

import kotlinx.coroutines.flow.FlowCollector

/** Routes one-shot effects to navigation wiring. */
internal class BranchListEffectCollector(
    private val onBranchSelected: (Long) -> Unit,
    private val onSignedOut: () -> Unit,
) : FlowCollector<BranchListEffect> {
    override suspend fun emit(value: BranchListEffect) {
        // The when covers every subtype of the sealed interface, so adding an effect forces a new
        // branch here.
        when (value) {
            is BranchListEffect.BranchSelected -> onBranchSelected(value.campusId)
            BranchListEffect.SignedOut -> onSignedOut()
        }
    }
}
