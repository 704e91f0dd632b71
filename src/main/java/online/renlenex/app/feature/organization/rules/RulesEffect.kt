package online.renlenex.app.feature.organization.rules

import online.renlenex.app.core.mvi.UiEffect

/** One-shot effects of the rules screen. */
sealed interface RulesEffect : UiEffect {
    /** The rules were saved successfully. */
    data object Saved : RulesEffect
}
