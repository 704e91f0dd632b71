package online.renlenex.app.feature.exams

import online.renlenex.app.core.mvi.UiEffect

/** One-off effects of the create-exam screen. */
sealed interface CreateExamEffect : UiEffect {
    /** The exam was created with [examId]. */
    data class Created(val examId: Long) : CreateExamEffect
}
