/*
 * Adapts the receive view model to a function type; invoking it forwards the intent to onIntent
 * unchanged.
 */
package online.renlenex.app.feature.store

/** Passes each [ReceiveIntent] to [StoreReceiveViewModel.onIntent]. */
class StoreReceiveIntentHandler(
    private val viewModel: StoreReceiveViewModel,
) : (ReceiveIntent) -> Unit {
    override fun invoke(intent: ReceiveIntent) = viewModel.onIntent(intent)
}
