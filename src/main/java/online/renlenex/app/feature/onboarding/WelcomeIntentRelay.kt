package online.renlenex.app.feature.onboarding

/** Relays UI event callbacks to the Welcome ViewModel dispatcher. */
private class WelcomeIntentRelay(private val receiver: WelcomeViewModel) : (WelcomeIntent) -> Unit {
    /**
     * Passes each intent straight through, without filtering, buffering or reordering.
     */
    override fun invoke(intent: WelcomeIntent) {
        receiver.onIntent(intent)
    }
}
