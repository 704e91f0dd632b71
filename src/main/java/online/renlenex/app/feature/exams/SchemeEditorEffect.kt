package online.renlenex.app.feature.exams

import online.renlenex.app.core.mvi.UiEffect

/** One-time events from the scheme editor. */
sealed interface SchemeEditorEffect : UiEffect {
    /** The scheme was saved; close the editor. */
    data object Saved : SchemeEditorEffect

    /** The scheme was deleted; close the editor. */
    data object Deleted : SchemeEditorEffect
}
