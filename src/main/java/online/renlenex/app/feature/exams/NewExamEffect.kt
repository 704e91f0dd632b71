/*
 * One-off effects of creating an exam; Created carries only an exam id.
 */
package online.renlenex.app.feature.exams

import online.renlenex.app.core.mvi.UiEffect

sealed interface NewExamEffect : UiEffect {
    data class Created(val examId: Long) : NewExamEffect
}
