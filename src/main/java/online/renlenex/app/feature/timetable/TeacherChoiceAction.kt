/*
 * A click action that reports a teacher choice for one period slot by sending SetTeacher with the
 * slot id, teacher id and teacher name.
 */
package online.renlenex.app.feature.timetable

import online.renlenex.app.domain.model.FreeTeacher
import online.renlenex.app.domain.model.PeriodSlot

internal class TeacherChoiceAction(
    private val onIntent: (ClassTimetableIntent) -> Unit,
    private val slot: PeriodSlot,
    private val teacher: FreeTeacher,
) : () -> Unit {
    override fun invoke() = onIntent(
        ClassTimetableIntent.SetTeacher(slot.id, teacher.teacherId, teacher.name)
    )
}
