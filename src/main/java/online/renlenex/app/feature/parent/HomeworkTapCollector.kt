package online.renlenex.app.feature.parent

import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first

import online.renlenex.app.core.platform.PushEvents

/**
 * A homework tap forwards the child id. If that child is known it switches
 * to the child's HOME and refreshes homework.
 */
internal class HomeworkTapCollector(
    private val viewModel: ParentViewModel,
) : FlowCollector<Long> {
    override suspend fun emit(value: Long) {
        // Wait for the profile (and children) to have loaded, so a child id
        // arriving before they're set still routes.
        if (viewModel.currentState.profile == null) {
            // On timeout this returns null instead of throwing, so the tap is still checked and
            // then consumed.
            withTimeoutOrNull(20_000L) {
                viewModel.state.first { it.profile != null }
            }
        }
        // An unknown child id routes nowhere, but the tap is still consumed below.
        if (viewModel.currentState.children.any { it.studentId == value }) {
            viewModel.selectChild(value)
            viewModel.setState {
                it.copy(tab = ParentTab.HOME, openHomework = true)
            }
            // The homework fetch is abandoned after 20 s, and the tap is consumed either way.
            withTimeoutOrNull(20_000L) {
                viewModel.fetchHomework(value)
            }
        }
        // Clear the pending tap so it doesn't re-route later.
        PushEvents.consumeHomeworkTap(value)
    }
}
