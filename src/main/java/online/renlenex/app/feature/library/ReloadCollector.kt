package online.renlenex.app.feature.library

import kotlinx.coroutines.flow.FlowCollector

/** Reloads the library home each time the collected flow emits. */
internal class ReloadCollector(private val viewModel: LibraryHomeViewModel) : FlowCollector<Unit> {
    /**
     * Every emission triggers a reload, even repeats; the Unit value carries nothing.
     */
    override suspend fun emit(value: Unit) {
        viewModel.reload()
    }
}
