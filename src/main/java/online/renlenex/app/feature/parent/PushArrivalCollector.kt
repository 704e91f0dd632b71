package online.renlenex.app.feature.parent

import kotlinx.coroutines.flow.FlowCollector

/** A push arrived — refresh the inbox and the selected child's homework. */
internal class PushArrivalCollector(
    private val viewModel: ParentViewModel,
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        viewModel.fetchInbox()
        // With no child selected, only the inbox refreshes.
        viewModel.currentState.selectedChildId?.let { viewModel.fetchHomework(it) }
    }
}
