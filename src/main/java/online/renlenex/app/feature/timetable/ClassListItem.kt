/*
 * Draws one class row of a lazy list. It looks up the class at the given index and checks whether
 * its classId is in state.printClassIds. It then passes that flag, the shared printing flag and a
 * toggle callback to ClassRow.
 */
package online.renlenex.app.feature.timetable

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import online.renlenex.app.domain.model.ClassCoverage

internal class ClassListItem(
    private val items: List<ClassCoverage>,
    private val state: TimetableHomeState,
    private val onIntent: (TimetableHomeIntent) -> Unit
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        val item = items[index]
        val contains = item.classId in state.printClassIds
        val printing = state.printing
        // The callback is remembered on onIntent and item, so the same lambda survives
        // recompositions until either of them changes.
        val function = remember(
            onIntent, item
        ) {
            {
                onIntent(TimetableHomeIntent.TogglePrintClass(item.classId))
            }
        }
        ClassRow(item, contains, printing, function)
    }
}
