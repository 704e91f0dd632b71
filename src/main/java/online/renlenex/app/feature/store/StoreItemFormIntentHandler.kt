/*
 * Adapts the item form view model to a function type; invoking it forwards the intent to onIntent
 * unchanged.
 */
package online.renlenex.app.feature.store

/** Passes each [ItemFormIntent] to [StoreItemFormViewModel.onIntent]. */
class StoreItemFormIntentHandler(
    private val viewModel: StoreItemFormViewModel,
) : (ItemFormIntent) -> Unit {
    override fun invoke(intent: ItemFormIntent) = viewModel.onIntent(intent)
}
