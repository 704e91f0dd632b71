/*
 * Adapts the view model to a plain function type, so invoking the handler forwards each intent
 * unchanged.
 */
package online.renlenex.app.feature.store

/** Passes each [CountIntent] to [StoreCountViewModel.onIntent]. */
class StoreCountIntentHandler(
    private val viewModel: StoreCountViewModel,
) : (CountIntent) -> Unit {
    override fun invoke(intent: CountIntent) = viewModel.onIntent(intent)
}
