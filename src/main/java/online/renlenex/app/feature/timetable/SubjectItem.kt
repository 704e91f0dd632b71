/*
 * Renders one subject row of a lazy list, with the subject's teacher name as trailing text. The
 * row is marked selected when its subjectId matches the draft's, and a tap sends SetSubject.
 */
package online.renlenex.app.feature.timetable

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import online.renlenex.app.domain.model.ClassSubject
import online.renlenex.app.domain.model.PeriodSlot

class SubjectItem(
    private val items: List<Any?>,
    private val draft: CellDraft,
    private val onIntent: (ClassTimetableIntent) -> Unit,
    private val slot: PeriodSlot,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {

        // Throws ClassCastException unless the item at this index is a ClassSubject.
        val subject = items[index] as ClassSubject

        val name = subject.name
        val teacherName = subject.teacherName

        val selected =
            draft.subjectId == subject.subjectId

        ChoiceRow(
            title = name,
            trailing = teacherName,
            selected = selected,
            onClick = remember(onIntent, slot, subject) {
                SubjectChoiceAction(
                    onIntent,
                    slot,
                    subject
                )
            }
        )
    }
}
