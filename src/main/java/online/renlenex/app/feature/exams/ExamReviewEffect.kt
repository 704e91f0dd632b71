package online.renlenex.app.feature.exams

import online.renlenex.app.core.mvi.UiEffect

/**
 * Sealed, so a when over these effects must cover every case.
 */
sealed interface ExamReviewEffect : UiEffect {
    /** The exam was deleted. */
    data object Deleted : ExamReviewEffect
}
