/*
 * Wraps the view model as a function value, passing each intent straight to its onIntent.
 */
package online.renlenex.app.feature.exams

/** Forwards scheme-editor intents to [SchemeEditorViewModel.onIntent]. */
internal class SchemeEditorIntentHandler(private val viewModel: SchemeEditorViewModel) : (SchemeEditorIntent) -> Unit {
    /**
     * The expression body must return Unit to satisfy the function type.
     */
    override fun invoke(intent: SchemeEditorIntent) = viewModel.onIntent(intent)
}
