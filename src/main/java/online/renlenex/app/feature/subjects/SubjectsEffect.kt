package online.renlenex.app.feature.subjects

import online.renlenex.app.core.mvi.UiEffect

/** One-shot effects of the screen; this only carries the create flow's new subject id. */
sealed interface SubjectsEffect : UiEffect {
    /**
     * Being a data class, two Created effects with equal ids compare equal.
     */
    data class Created(val id: Long) : SubjectsEffect
}
