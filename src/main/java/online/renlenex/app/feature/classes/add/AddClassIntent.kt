/*
 * Lists the actions the add-class screen can send: one change intent per form field, each carrying
 * the raw text, plus a teacher pick and Submit.
 */
package online.renlenex.app.feature.classes.add

import online.renlenex.app.core.mvi.UiIntent

sealed interface AddClassIntent : UiIntent {
    data class NameChanged(val value: String) : AddClassIntent
    data class SectionChanged(val value: String) : AddClassIntent
    data class AcademicYearChanged(val value: String) : AddClassIntent
    data class MonthlyFeeChanged(val value: String) : AddClassIntent
    /**
     * Nullable, matching the empty default of AddClassState.classTeacherId.
     */
    data class TeacherChanged(val teacherId: Long?) : AddClassIntent
    data object Submit : AddClassIntent
}
