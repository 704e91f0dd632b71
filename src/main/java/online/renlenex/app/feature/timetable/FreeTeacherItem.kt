/*
 * Renders one free-teacher row of a lazy list. The row is marked selected when it matches the
 * draft's teacher, and a tap sends a SetTeacher intent for the slot.
 */
package online.renlenex.app.feature.timetable

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import online.renlenex.app.domain.model.FreeTeacher
import online.renlenex.app.domain.model.PeriodSlot

class FreeTeacherItem(
    private val items: List<Any?>,
    private val draft: CellDraft,
    private val onIntent: (ClassTimetableIntent) -> Unit,
    private val slot: PeriodSlot,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {

        val teacher = items[index] as FreeTeacher

        val name = teacher.name

        val selected =
            draft.teacherId == teacher.teacherId

        ChoiceRow(
            title = name,
            trailing = "free",
            selected = selected,
            onClick = remember(onIntent, slot, teacher) {
                TeacherChoiceAction(
                    onIntent,
                    slot,
                    teacher
                )
            },
            trailingTone = ChoiceTone.Free
        )
    }
}
