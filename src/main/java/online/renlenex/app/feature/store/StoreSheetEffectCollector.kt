package online.renlenex.app.feature.store

import kotlinx.coroutines.flow.FlowCollector

/** Passes the message of each [StoreSheetEffect.Done] to [onDone]. */
class StoreSheetEffectCollector(
    private val onDone: (String) -> Unit,
) : FlowCollector<StoreSheetEffect> {
    /**
     * Runs for every effect the flow emits, in emission order.
     */
    override suspend fun emit(value: StoreSheetEffect) {
        // The when covers the sealed type, so a new subtype needs its own branch here.
        when (value) {
            is StoreSheetEffect.Done -> onDone(value.message)
        }
    }
}
