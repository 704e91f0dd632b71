package online.renlenex.app.feature.homework

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.HomeworkSubjectOption

// Content of the wide homework panel, which lists a class's entries and the
// subjects not yet posted. It uses this member declared elsewhere:
//   private fun StaffHomeworkItem(hw: Homework, today: LocalDate, onIntent: (HomeworkIntent) -> Unit)

@Composable
private fun ColumnScope.WideHomeworkPanel(
    cd: ClassDiary?,
    scheme: ColorScheme,
    state: HomeworkState,
    onIntent: (HomeworkIntent) -> Unit,
) {
    // A null diary shows a placeholder instead of an empty panel.
    if (cd == null) { Text("Nothing set.", color = scheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.padding(16.dp)) }
    else {
        // Dividers go between entries, never before the first one.
        cd.entries.forEachIndexed { i, hw ->
            if (i > 0) RowDivider()
            StaffHomeworkItem(hw, state.today, onIntent)
        }
        if (cd.notPosted.isNotEmpty()) {
            // The divider goes in only when entries sit above, so a class with nothing posted has
            // no stray line at the top.
            if (cd.entries.isNotEmpty()) RowDivider()
            NotPostedRow(cd.notPosted.joinToString(", ", transform = { s -> s.subjectLabel() }) + " — not posted")
        }
    }
}

private fun HomeworkSubjectOption.subjectLabel() = when (subject) {
    // A null subject and OTHER both show subjectOther instead of the subject's label.
    null, online.renlenex.app.core.domain.Subject.OTHER -> subjectOther
    else -> subject.label
}
