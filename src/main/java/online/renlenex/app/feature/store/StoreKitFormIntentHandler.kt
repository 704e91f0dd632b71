/*
 * Adapts the kit form view model to a function type; invoking it forwards the intent to onIntent
 * unchanged.
 */
package online.renlenex.app.feature.store

/** Passes each [KitFormIntent] to [StoreKitFormViewModel.onIntent]. */
class StoreKitFormIntentHandler(
    private val viewModel: StoreKitFormViewModel,
) : (KitFormIntent) -> Unit {
    override fun invoke(intent: KitFormIntent) = viewModel.onIntent(intent)
}
