/*
 * Pairs a button label and primary flag with its click action.
 */
package online.renlenex.app.feature.onboarding

internal data class StepButton(
    val label: String,
    val primary: Boolean,
    val onClick: () -> Unit,
)
