package online.renlenex.app.feature.exams

/** Relays intents into the viewmodel. */
private class MarksEntryIntentRelay(private val viewModel: MarksEntryViewModel) : (MarksEntryIntent) -> Unit {
    /**
     * Forwards every intent unchanged, so callers need no viewmodel reference.
     */
    override fun invoke(intent: MarksEntryIntent) = viewModel.onIntent(intent)
}
