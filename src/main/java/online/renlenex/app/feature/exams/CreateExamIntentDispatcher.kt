/*
 * Lets callers send intents as a plain function call, each forwarded to the view model's onIntent.
 */
package online.renlenex.app.feature.exams

internal class CreateExamIntentDispatcher(
    viewModel: CreateExamViewModel,
) : (CreateExamIntent) -> Unit by viewModel::onIntent
