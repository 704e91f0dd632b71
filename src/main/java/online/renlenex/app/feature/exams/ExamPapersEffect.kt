package online.renlenex.app.feature.exams

import online.renlenex.app.core.mvi.UiEffect

/** One-shot outcomes the screen observes. */
sealed interface ExamPapersEffect : UiEffect {
    /** Marks were saved. */
    data object Saved : ExamPapersEffect
}
