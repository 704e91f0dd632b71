/*
 * Renders one busy-teacher row of a lazy list. The teacher already in the cell draft appears
 * selected, disabled and labelled "this period"; any other teacher shows their class in a busy
 * tone and ignores taps.
 */
package online.renlenex.app.feature.timetable

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import online.renlenex.app.domain.model.BusyTeacher

class BusyTeacherItem(
    private val items: List<Any?>,
    private val draft: CellDraft,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {

        // Throws ClassCastException unless the item at this index is a BusyTeacher.
        val teacher = items[index] as BusyTeacher

        val isThisCell =
            draft.teacherId == teacher.teacherId

        ChoiceRow(
            title = teacher.name,
            trailing = if (isThisCell) "this period" else teacher.classDisplayName,
            selected = isThisCell,
            onClick = remember { NoOpAction },
            enabled = !isThisCell,
            trailingTone = if (isThisCell) ChoiceTone.Free else ChoiceTone.Busy
        )
    }
}
