package online.renlenex.app.feature.onboarding

/** Forwards Welcome intent callbacks into the ViewModel. */
private class WelcomeIntentForwarder(private val receiver: WelcomeViewModel) : (WelcomeIntent) -> Unit {
    /**
     * Passes each intent straight through, without filtering, buffering or reordering.
     */
    override fun invoke(intent: WelcomeIntent) {
        receiver.onIntent(intent)
    }
}
