/*
 * Flow collector that asks the messaging view model to refresh quick-send counts for each emitted
 * signal.
 */
package online.renlenex.app.feature.messaging

import kotlinx.coroutines.flow.FlowCollector

private class CountsRefresher3(private val model: MessagingViewModel) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        model.refreshQuickSendCounts()
    }
}
