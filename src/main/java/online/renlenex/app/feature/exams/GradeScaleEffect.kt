/*
 * One-shot grade-scale screen effect, signalling that the scale finished saving.
 */
package online.renlenex.app.feature.exams

import online.renlenex.app.core.mvi.UiEffect

sealed interface GradeScaleEffect : UiEffect {
    /** The scale saved. */
    data object Saved : GradeScaleEffect
}
