package online.renlenex.app.feature.branch

import online.renlenex.app.core.mvi.UiEffect

/** Navigation outcomes of the branch list. */
sealed interface BranchListEffect : UiEffect {
    /** A branch was chosen; carries its [campusId]. */
    data class BranchSelected(val campusId: Long) : BranchListEffect

    /** Sign-out finished. */
    data object SignedOut : BranchListEffect
}
