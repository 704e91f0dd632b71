package online.renlenex.app.feature.exams

import online.renlenex.app.core.mvi.UiIntent

/**
 * Intents for the *Subjects-by-class mapping* screen. Switch a subject on or off
 * against a class, switch a whole row or a whole column on or off, expand a class
 * row, or save the changed classes. Sealed so the `when` is compiler-checked.
 */
sealed interface SubjectsByClassIntent : UiIntent {
    /** Open the screen: fetch classes, subjects and the existing mapping. */
    data object Load : SubjectsByClassIntent

    /** Switch one subject on/off against one class. */
    data class Toggled(val classId: Long, val subjectId: Long) : SubjectsByClassIntent

    /** Switch a whole class row on/off — apply/remove every subject for that class. */
    data class ClassToggled(val classId: Long) : SubjectsByClassIntent

    /** Switch a whole subject column on/off — enable/disable it across every class. */
    data class SubjectToggled(val subjectId: Long) : SubjectsByClassIntent

    /** The class row to expand; `null` for none. */
    data class Expanded(val classId: Long?) : SubjectsByClassIntent

    /** Save every class whose selection changed since it was last saved. */
    data object Save : SubjectsByClassIntent
}
