/*
 * Defines every user action the Class Timetable screen can send as one sealed type under UiIntent,
 * so the compiler can check a when over it for exhaustiveness.
 */
package online.renlenex.app.feature.timetable

import online.renlenex.app.core.mvi.UiIntent

/** User actions on the Class Timetable screen. */
sealed interface ClassTimetableIntent : UiIntent {
    // Schedule picker (choose, confirm or cancel a schedule).
    data class ChooseSchedule(val scheduleId: Long?, val isDefault: Boolean) : ClassTimetableIntent
    data object ConfirmSchedule : ClassTimetableIntent
    data object CancelSchedule : ClassTimetableIntent
    // Selection.
    data class SelectClass(val classId: Long) : ClassTimetableIntent
    /**
     * The day is a bare Int with no range enforced here, and ToggleCopyDay takes the same form.
     */
    data class SelectDay(val day: Int) : ClassTimetableIntent
    data object PrevPair : ClassTimetableIntent
    data object NextPair : ClassTimetableIntent
    // Edit mode / cell editor.
    data object StartEditing : ClassTimetableIntent
    data object CancelEditing : ClassTimetableIntent
    /**
     * Cells are addressed by slotId, the same key that SetSubject, SetTeacher, SetNote and
     * ClearCell take.
     */
    data class OpenCell(val slotId: Long) : ClassTimetableIntent
    data object CloseCell : ClassTimetableIntent
    /**
     * Both the id and the name are nullable, so the intent can carry a subject by id, by name
     * only, or neither.
     */
    data class SetSubject(
        val slotId: Long,
        val subjectId: Long?,
        val subjectName: String?,
    ) : ClassTimetableIntent
    data class SetTeacher(
        val slotId: Long,
        val teacherId: Long?,
        val teacherName: String?,
    ) : ClassTimetableIntent
    data class SetNote(val slotId: Long, val note: String) : ClassTimetableIntent
    data class ClearCell(val slotId: Long) : ClassTimetableIntent
    data class ToggleCopyDay(val day: Int) : ClassTimetableIntent
    data object Save : ClassTimetableIntent
    data object Print : ClassTimetableIntent
    // Utility.
    data object Retry : ClassTimetableIntent
    data object DismissError : ClassTimetableIntent
}
