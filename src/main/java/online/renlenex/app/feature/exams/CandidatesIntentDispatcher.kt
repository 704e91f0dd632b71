package online.renlenex.app.feature.exams

/** Forwards intents to the ViewModel's `onIntent`. */
class CandidatesIntentDispatcher(
    private val viewModel: CandidatesViewModel,
) : (CandidatesIntent) -> Unit {
    /**
     * Being a function type, this passes wherever an intent callback is expected.
     */
    override fun invoke(intent: CandidatesIntent) = viewModel.onIntent(intent)
}
