/*
 * Lists the actions the edit-class screen can send: loading, changing a field as raw text,
 * choosing a teacher, and submitting.
 */
package online.renlenex.app.feature.classes.edit

import online.renlenex.app.core.mvi.UiIntent

sealed interface EditClassIntent : UiIntent {
    data object Load : EditClassIntent
    data class NameChanged(val value: String) : EditClassIntent
    data class SectionChanged(val value: String) : EditClassIntent
    data class MonthlyFeeChanged(val value: String) : EditClassIntent
    /**
     * The id is nullable, like classTeacherId in EditClassState, so no teacher may be selected.
     */
    data class TeacherChanged(val teacherId: Long?) : EditClassIntent
    data object Submit : EditClassIntent
}
