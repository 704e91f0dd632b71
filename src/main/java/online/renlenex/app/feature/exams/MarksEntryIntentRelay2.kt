/*
 * Wraps the viewmodel as a plain function that hands each intent to onIntent.
 */
package online.renlenex.app.feature.exams

private class MarksEntryIntentRelay2(private val viewModel: MarksEntryViewModel) : (MarksEntryIntent) -> Unit {
    override fun invoke(intent: MarksEntryIntent) = viewModel.onIntent(intent)
}
