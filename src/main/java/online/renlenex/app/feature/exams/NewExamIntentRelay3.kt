/*
 * A function wrapper that passes every intent straight to the viewmodel's onIntent.
 */
package online.renlenex.app.feature.exams

private class NewExamIntentRelay3(private val viewModel: NewExamViewModel) : (NewExamIntent) -> Unit {
    override fun invoke(intent: NewExamIntent) = viewModel.onIntent(intent)
}
