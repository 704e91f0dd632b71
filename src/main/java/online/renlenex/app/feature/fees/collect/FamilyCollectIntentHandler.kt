/*
 * Forwards each screen intent unchanged to the view model's onIntent handler.
 */
package online.renlenex.app.feature.fees.collect

class FamilyCollectIntentHandler(private val viewModel: FamilyCollectViewModel) : (FamilyCollectIntent) -> Unit {
    override fun invoke(intent: FamilyCollectIntent) = viewModel.onIntent(intent)
}
