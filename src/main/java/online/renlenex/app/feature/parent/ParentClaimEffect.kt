package online.renlenex.app.feature.parent

import online.renlenex.app.core.mvi.UiEffect

/** One-shot side effects of the parent claim flow. */
sealed interface ParentClaimEffect : UiEffect {
    /** The claim succeeded. */
    data object Claimed : ParentClaimEffect
}
