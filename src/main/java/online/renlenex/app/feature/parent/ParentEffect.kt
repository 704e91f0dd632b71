package online.renlenex.app.feature.parent

import online.renlenex.app.core.mvi.UiEffect

/**
 * Sealed, so a when over ParentEffect needs no else branch.
 */
sealed interface ParentEffect : UiEffect {
    /** The parent signed out. */
    data object SignedOut : ParentEffect
}
