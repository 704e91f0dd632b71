/*
 * User actions for the class detail screen: loading the class, and entering, cancelling, toggling
 * and saving a subject edit.
 */
package online.renlenex.app.feature.classes.detail

import online.renlenex.app.core.mvi.UiIntent

sealed interface ClassDetailIntent : UiIntent {
    data object Load : ClassDetailIntent
    data object EditSubjects : ClassDetailIntent
    data object CancelSubjects : ClassDetailIntent
    /**
     * Carries only the subject id, not a Subject object.
     */
    data class SubjectToggled(val subjectId: Long) : ClassDetailIntent
    data object SaveSubjects : ClassDetailIntent
}
