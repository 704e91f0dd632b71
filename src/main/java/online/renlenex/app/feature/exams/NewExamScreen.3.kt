package online.renlenex.app.feature.exams

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import online.renlenex.app.core.navigation.effectiveWidth

@Composable
private fun PaperGrid(
    state: NewExamState,
    onIntent: (NewExamIntent) -> Unit,
) {
    BoxWithConstraints {
        val columns = paperColumnsFor(maxWidth, LocalDensity.current.fontScale, subjectsMax.size)
        val bySubject = state.parsed.marksBySubject
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            PaperHeaderRow()
            // The last chunk may hold fewer than columns subjects.
            subjectsMax.chunked(columns).forEach { cell ->
                // A cell expands to the tallest field in its row, so a row whose cells
                // wrap to different heights doesn't strand a narrow cell's checkbox and
                // field up in its top corner next to a neighbour's third line.
                Row(
                    modifier = Modifier.height(IntrinsicSize.Max),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Loops over the column count rather than the cell's size, so a short last row
                    // gets spacers and its cells keep the width of the rows above.
                    for (i in 0 until columns) {
                        val subject = cell.getOrNull(i)
                        if (subject == null) {
                            Spacer(Modifier.weight(1f))
                        } else {
                            // The trimmed name is only displayed. The untrimmed subject stays the
                            // key for marks, the membership checks and the intents.
                            SubjectCell(
                                subject = subject.trim(),
                                marks = bySubject[subject],
                                included = subject in state.parsed.includedExams &&
                                    state.parsed.selectedType != null,
                                active = subject in state.parsed.subjects,
                                showRemove = state.parsed.selectedSubjects.size > 1,
                                onToggle = { onIntent(NewExamIntent.ToggleSubject(subject)) },
                                onMarks = { patch ->
                                    onIntent(NewExamIntent.MarkChanged(subject, patch))
                                },
                                modifier = Modifier
                                    .weight(1f)
                                    .fillMaxHeight()
                                    .padding(end = if (i < columns - 1) 10.dp else 0.dp),
                            )
                        }
                    }
                }
            }
        }
    }
}

// Paper columns that fit the width, at most one per subject and never more than three.
fun paperColumnsFor(
    width: Dp,
    fontScale: Float,
    subjects: Int,
): Int {
    // coerceIn runs last, so zero subjects or a width below one column still gives 1, never 0,
    // which chunked would reject. For example, a quotient of 4.7 with 5 subjects truncates to 4,
    // stays 4 after the subject cap, then clamps to 3.
    return (width.effectiveWidth(fontScale) / PAPER_COLUMN_MIN_WIDTH)
        .toInt()
        .coerceAtMost(subjects)
        .coerceIn(1, 3)
}

@Composable
private fun PaperHeaderRow() {
    val dim = MaterialTheme.colorScheme.onSurfaceVariant
    Row(verticalAlignment = Alignment.CenterVertically) {
        Spacer(Modifier.width(CHECKBOX_GUTTER))
        Text(
            "Subject",
            style = MaterialTheme.typography.labelSmall,
            color = dim,
            modifier = Modifier.weight(1f),
        )
        Spacer(Modifier.size(8.dp))
        // Captions are MARK_FIELD_WIDTH wide, matching the width named for the mark fields beneath
        // them.
        MarkCaption("Out of")
        Spacer(Modifier.size(6.dp))
        MarkCaption("Pass")
    }
}

@Composable
private fun MarkCaption(text: String) =
    Text(
        text,
        style = MaterialTheme.typography.labelSmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        textAlign = TextAlign.Center,
        modifier = Modifier.width(MARK_FIELD_WIDTH),
    )
