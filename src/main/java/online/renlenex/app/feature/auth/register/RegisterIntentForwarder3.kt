/*
 * Acts as a plain function that forwards each RegisterIntent to RegisterViewModel.onIntent.
 */
package online.renlenex.app.feature.auth.register

private class RegisterIntentForwarder3(private val viewModel: RegisterViewModel) :
    (RegisterIntent) -> Unit {
    override fun invoke(intent: RegisterIntent) = viewModel.onIntent(intent)
}
