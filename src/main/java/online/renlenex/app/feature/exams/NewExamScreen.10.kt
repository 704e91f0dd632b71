package online.renlenex.app.feature.exams

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.Subject
import online.renlenex.app.ui.component.AppLoadingBlock

@Composable
private fun ColumnScope.papersCardContent(
    state: NewExamState,
    onIntent: (NewExamIntent) -> Unit,
) {
    // The loading block shows only while there are no subjects; once subjects exist the grid is
    // drawn even if loading continues.
    if (state.subjects.isEmpty()) {
        if (state.isLoading) AppLoadingBlock() else {
            EmptyNote("Add subjects first — Exams → Setup → Subjects.")
        }
    } else {
        PaperGrid(state, onIntent)
    }
}

/**
 * Per-subject papers as one table: a header row, then one row per subject. The rows pack
 * into side-by-side groups (header repeated) when the width allows more than one column.
 */
@Composable
private fun BoxWithConstraintsScope.paperGridContent(
    state: NewExamState,
    onIntent: (NewExamIntent) -> Unit,
) {
    val columns = paperColumnsFor(maxWidth, LocalDensity.current.fontScale, state.subjects.size)
    Row(
        modifier = Modifier.fillMaxWidth(),
    ) {
        state.subjects.inColumns(columns).forEachIndexed { i, group ->
            if (i > 0) Spacer(Modifier.width(24.dp))
            // Equal weights give every group the same width, even when the last group holds fewer
            // rows.
            Column(Modifier.weight(1f)) {
                // Each group repeats the header so its columns stay labelled.
                PaperHeaderRow()
                group.forEach { subject ->
                    Rule()
                    // A subject with no matching paper gets null, and if several papers share a
                    // subject id only the first is used.
                    PaperRow(subject, state.papers.firstOrNull { it.subjectId == subject.id }, onIntent)
                }
            }
        }
    }
}

private fun schemePickedIntent(onIntent: (NewExamIntent) -> Unit, id: Long) {
    onIntent(NewExamIntent.SchemePicked(id))
}

private fun maxChangedIntent(onIntent: (NewExamIntent) -> Unit, subject: Subject, value: String) {
    onIntent(NewExamIntent.MaxChanged(subject.id, value))
}
