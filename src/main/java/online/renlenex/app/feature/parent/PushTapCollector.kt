package online.renlenex.app.feature.parent

import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.FlowCollector

import online.renlenex.app.core.platform.PushEvents

/**
 * A push tap switches to the inbox, refreshes it and marks the tapped
 * message as read.
 */
internal class PushTapCollector(
    private val viewModel: ParentViewModel,
) : FlowCollector<Long> {
    override suspend fun emit(value: Long) {
        viewModel.setState {
            it.copy(tab = ParentTab.INBOX)
        }
        // A timed-out fetch is not treated as an error: markRead still runs and the tap is still
        // consumed.
        withTimeoutOrNull(20_000L) { viewModel.fetchInbox() }
        viewModel.markRead(value)
        // Clear the pending tap so a stale tap can't fire again later.
        PushEvents.consumeTap(value)
    }
}
