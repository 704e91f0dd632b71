/*
 * Draws one teacher row of a lazy list. It looks up the teacher at the given index and checks
 * whether its teacherId is in state.printTeacherIds. It then hands that flag, the shared printing
 * flag and a toggle callback to TeacherRow.
 */
package online.renlenex.app.feature.timetable

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class TeacherListItem(
    private val items: List<PrintableTeacher>,
    private val state: TimetableHomeState,
    private val onIntent: (TimetableHomeIntent) -> Unit
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        val item = items[index]
        val contains = item.teacherId in state.printTeacherIds
        val printing = state.printing
        // The callback is keyed on onIntent and item, so TeacherRow keeps the same lambda until
        // either changes.
        val function = remember(
            onIntent, item
        ) {
            {
                onIntent(TimetableHomeIntent.TogglePrintTeacher(item.teacherId))
            }
        }
        TeacherRow(item, contains, printing, function)
    }
}
