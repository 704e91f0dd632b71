package online.renlenex.app.feature.transport

import kotlinx.coroutines.flow.FlowCollector

/** On a data change, reloads quietly unless the user is editing the route. */
internal class EditingReloadCollector(private val viewModel: RouteViewModel) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        // While editing, an emission is dropped rather than deferred, so nothing reloads later
        // unless another change arrives.
        if (!viewModel.currentState.editing) viewModel.load(thenEdit = false)
    }
}
