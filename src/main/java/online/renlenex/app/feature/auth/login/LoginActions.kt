package online.renlenex.app.feature.auth.login

/**
 * Interaction handlers needed by the login sections.
 *
 * Bundles the UI callbacks (intents + navigation) so the section composables take
 * a "state + actions" shape without exploding parameter counts.
 */
internal class LoginActions(
    val onIntent: (LoginIntent) -> Unit,
    val onForgotPassword: () -> Unit,
    val onRegister: (() -> Unit)?,
    val onParentClaim: () -> Unit,
)
