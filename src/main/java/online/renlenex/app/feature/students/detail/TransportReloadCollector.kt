package online.renlenex.app.feature.students.detail

import kotlinx.coroutines.flow.FlowCollector

/**
 * Reloads the transport panel and the student's services.
 */
internal class TransportReloadCollector(private val viewModel: StudentDetailViewModel) :
    FlowCollector<Unit> {
    /**
     * Runs in order: transport first, then services, on each emission.
     */
    override suspend fun emit(value: Unit) {
        viewModel.loadTransport()
        viewModel.reloadServices()
    }
}
