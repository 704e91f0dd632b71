package online.renlenex.app.feature.auth.forgot

/** Forwards field-change/action intents from the composable to the [ForgotPasswordViewModel]. */
internal class ForgotPasswordIntentHandler(
    private val viewModel: ForgotPasswordViewModel,
) : (ForgotPasswordIntent) -> Unit {
    /**
     * As a function type, it passes anywhere an intent callback is expected.
     */
    override operator fun invoke(intent: ForgotPasswordIntent) = viewModel.onIntent(intent)
}
