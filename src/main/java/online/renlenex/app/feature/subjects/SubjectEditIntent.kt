/*
 * User actions sent as UI intents to the subject editor: loading, field edits, class selection,
 * teacher choice, saving, and separate request, dismiss and confirm deletion steps.
 */
package online.renlenex.app.feature.subjects

import online.renlenex.app.core.mvi.UiIntent

sealed interface SubjectEditIntent : UiIntent {
    data object Load : SubjectEditIntent
    data class NameChanged(val value: String) : SubjectEditIntent
    data class CodeChanged(val value: String) : SubjectEditIntent
    /**
     * Carries only the class id, so the handler decides whether the class is added or removed.
     */
    data class ClassToggled(val classId: Long) : SubjectEditIntent
    data object AllClasses : SubjectEditIntent
    /** Teacher chosen for one class; `teacherId` may be null. */
    data class TeacherChosen(val classId: Long, val teacherId: Long?) : SubjectEditIntent
    data object Save : SubjectEditIntent
    data object DeleteRequested : SubjectEditIntent
    data object DeleteDismissed : SubjectEditIntent
    data object DeleteConfirmed : SubjectEditIntent
}
