/*
 * Renders one row of the non-payers list for a given index. It looks up the student and wraps the
 * row in AppGroupedRow with a tap handler. It fills the row with StudentRowContent, which shows
 * the student's selection and send state.
 */
package online.renlenex.app.feature.fees.nonpayers

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import online.renlenex.app.domain.model.NonPayer
import online.renlenex.app.ui.component.AppGroupedRow

/**
 * The per-row content composable of the non-payers list.
 */
internal class NonPayersItemContent(
    private val items: List<NonPayer>,
    private val state: NonPayersState,
    private val onStudent: (Long) -> Unit,
    private val wide: Boolean,
    private val onIntent: (NonPayersIntent) -> Unit,
) {
    /**
     * Runs inside a lazy item scope; index must lie within items, or the lookup throws.
     */
    @Composable
    fun LazyItemScope.Content(index: Int) {
        val student = items[index]
        // The row count given to the grouped row comes from state.students, not from items.
        val size = state.students.size
        // Remembered per-row lambdas keep identity across recomposition.
        val onRow = remember(onStudent, student) {
            { onStudent(student.studentId) }
        }
        AppGroupedRow(index, size, onRow) {
            // A student counts as selected when their id is in state.selected; toggling sends
            // ToggleStudent with that id.
            StudentRowContent(
                student = student, selected = student.studentId in state.selected,
                canSend = state.canSend, wide = wide,
                onToggle = remember(onIntent, student) {
                    { onIntent(NonPayersIntent.ToggleStudent(student.studentId)) }
                },
            )
        }
    }
}
