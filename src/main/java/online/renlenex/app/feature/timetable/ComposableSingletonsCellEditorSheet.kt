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
     * teacher choices and the copy-previous label.
     */
    val lambda1: @Composable () -> Unit = {
        // Filled cell.
        Box(Modifier.background(MaterialTheme.colorScheme.surface)) {
            CellEditorBody(
                slot = previewSlot,
                draft = CellDraft(subjectId = 3, subjectName = "Environmental Science", teacherId = 3, teacherName = "K. Joshi"),
                subjects = previewSubjects,
                teacherChoices = previewChoices,
                copyPreviousLabel = previewCopyRow,
                onAction = {},
            )
        }
    }

    /**
     * Pairs an empty CellDraft with teacherIsSuggestion = true and a null copyPreviousLabel, the
     * opposite of lambda1 on each of these.
     */
    val lambda2: @Composable () -> Unit = {
        // Empty cell with a suggested teacher.
        Box(Modifier.background(MaterialTheme.colorScheme.surface)) {
            CellEditorBody(
                slot = previewSlot,
                draft = CellDraft(),
                subjects = previewSubjects,
                teacherChoices = TeacherChoices(teacherId = 13, teacherIsSuggestion = true),
                copyPreviousLabel = null,
                onAction = {},
            )
        }
    }
}
