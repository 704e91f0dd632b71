/*
 * Intents for the student subjects screen: loading, choosing a class, opening and closing the edit
 * for one student, toggling a subject and saving.
 */
package online.renlenex.app.feature.exams

import online.renlenex.app.core.mvi.UiIntent

/** Intents for the student subjects screen. */
sealed interface StudentSubjectsIntent : UiIntent {
    data object Load : StudentSubjectsIntent
    data class ClassSelected(val classId: Long) : StudentSubjectsIntent
    data class EditRequested(val studentId: Long) : StudentSubjectsIntent
    data object EditDismissed : StudentSubjectsIntent
    data class SubjectToggled(val subjectId: Long) : StudentSubjectsIntent
    data object Save : StudentSubjectsIntent
}
