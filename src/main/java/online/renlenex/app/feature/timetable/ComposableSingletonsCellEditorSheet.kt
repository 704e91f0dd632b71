package online.renlenex.app.feature.timetable

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Static preview content for the [CellEditorBody]: a filled cell and an empty cell.
 */
internal object ComposableSingletonsCellEditorSheet {

    /**
     * Both previews share previewSlot and previewSubjects, so they differ only in the draft, the
     * teacher choices and the copy row.
     */
    val filledCellPreview: @Composable () -> Unit = {
        // Filled cell.
        Box(Modifier.background(MaterialTheme.colorScheme.surface)) {
            CellEditorBody(
                slot = previewSlot,
                draft = CellDraft(subjectId = 3, subjectName = "Environmental Science", teacherId = 3, teacherName = "K. Joshi"),
                subjects = previewSubjects,
                choices = previewChoices,
                copyRow = previewCopyRow,
                onIntent = {},
            )
        }
    }

    /**
     * Pairs an empty CellDraft with teacher choices still loading and a null copyRow, the
     * opposite of filledCellPreview on each of these.
     */
    val emptyCellPreview: @Composable () -> Unit = {
        // Empty cell while the teacher lists load.
        Box(Modifier.background(MaterialTheme.colorScheme.surface)) {
            CellEditorBody(
                slot = previewSlot,
                draft = CellDraft(),
                subjects = previewSubjects,
                choices = TeacherChoices(slotId = 13, loading = true),
                copyRow = null,
                onIntent = {},
            )
        }
    }
}
