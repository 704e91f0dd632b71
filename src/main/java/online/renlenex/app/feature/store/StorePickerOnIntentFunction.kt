package online.renlenex.app.feature.store

/**
 * Function reference to [StorePickerViewModel.onIntent] as an `(StorePickerIntent) -> Unit`.
 */
internal class StorePickerOnIntentFunction(
    private val viewModel: StorePickerViewModel,
) : (StorePickerIntent) -> Unit {
    /**
     * Forwards each intent unchanged to the view model, with no filtering.
     */
    override fun invoke(intent: StorePickerIntent) {
        viewModel.onIntent(intent)
    }
}
