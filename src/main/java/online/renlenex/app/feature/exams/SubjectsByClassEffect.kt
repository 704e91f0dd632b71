/*
 * One-time UI effects of the subjects-by-class screen, with Saved its only case.
 */
package online.renlenex.app.feature.exams

import online.renlenex.app.core.mvi.UiEffect

sealed interface SubjectsByClassEffect : UiEffect {
    data object Saved : SubjectsByClassEffect
}
