package online.renlenex.app.feature.exams

/** Relays intents into the viewmodel. */
private class NewExamIntentRelay(private val viewModel: NewExamViewModel) : (NewExamIntent) -> Unit {
    /**
     * Forwards every intent unchanged, so callers need no viewmodel reference.
     */
    override fun invoke(intent: NewExamIntent) = viewModel.onIntent(intent)
}
