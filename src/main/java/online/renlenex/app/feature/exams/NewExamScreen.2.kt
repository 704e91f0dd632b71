package online.renlenex.app.feature.exams

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import online.renlenex.app.ui.component.AppButton

// The papers pane: a heading, the scheme line, a card of papers, a summary,
// the per-class totals and the create button.
@Composable
fun ColumnScope.PapersPane(
    state: NewExamState,
    onIntent: (NewExamIntent) -> Unit,
    pane: ExamPane,
) {
    Text(
        "What is each paper marked out of?",
        style = MaterialTheme.typography.labelLarge,
        fontWeight = FontWeight.SemiBold,
    )
    SchemeLine(state, onIntent)

    Card {
        ScopePicker(state, onIntent)
    }

    // The summary only shows once at least one subject exists.
    if (state.subjects.isNotEmpty()) {
        // any is false on an empty list, so broken alone never flags a scheme with no papers; that
        // case needs its own check, placed first in the when.
        val broken = state.papers.any { !it.isValid }
        val summary = when {
            state.papers.isEmpty() ->
                "Tick at least one subject."
            broken ->
                "Every paper needs a total above zero and a pass mark inside it."
            else ->
                "${state.papers.size} paper(s) · ${trimNumber(state.totalMarks)} marks in total"
        }
        Text(
            summary,
            style = MaterialTheme.typography.bodySmall,
            color = when {
                // Error colour for exactly the two cases that show a warning above; only the plain
                // total uses the muted colour.
                broken || state.papers.isEmpty() -> MaterialTheme.colorScheme.error
                else -> MaterialTheme.colorScheme.onSurfaceVariant
            },
        )
    }

    // Totals per class; opened by default on the expanded pane.
    PerClassTotals(state, onIntent, openByDefault = pane == ExamPane.Expanded)

    // Disabled while saving, so another tap cannot send Create again mid-save; compact panes
    // stretch it full width, others give it at least 220dp.
    AppButton(
        "Create exam",
        onClick = { onIntent(NewExamIntent.Create) },
        enabled = state.canCreate && !state.saving,
        loading = state.saving,
        fullWidth = pane == ExamPane.Compact,
        modifier = if (pane == ExamPane.Compact) Modifier
                   else Modifier.widthIn(min = 220.dp),
    )
}
