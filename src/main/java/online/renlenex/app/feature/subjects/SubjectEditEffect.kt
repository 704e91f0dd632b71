/*
 * One-shot UI effects for subject editing: a save carrying a message, or deletion.
 */
package online.renlenex.app.feature.subjects

import online.renlenex.app.core.mvi.UiEffect

sealed interface SubjectEditEffect : UiEffect {
    data class Saved(val message: String) : SubjectEditEffect
    data object Deleted : SubjectEditEffect
}
