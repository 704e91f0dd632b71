package online.renlenex.app.feature.exams

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.ExamPaper
import online.renlenex.app.domain.model.MarksRosterEntry
import online.renlenex.app.theme.ColorFamily
import online.renlenex.app.ui.component.AppGroupedSlice

// This part of the file holds the marks roster body: the lazy list of rows, each row's
// columns and cells, and the status text shown for a student.
// Members used here, declared in other parts:
//   @Composable fun marksEntryCell(index: Int, paper: ExamPaper, state: MarksEntryState, entry: MarksRosterEntry, slot: Long?, pane: MarksPane, inlineRows: Boolean, entries: List<MarksRosterEntry>, onIntent: (MarksEntryIntent) -> Unit)
private fun LazyListScope.MarksEntryList(
    paper: ExamPaper?,
    state: MarksEntryState,
    rowCount: Int,
    split: List<List<MarksRosterEntry>>,
    entries: List<MarksRosterEntry>,
    columns: Int,
    slot: Long?,
    pane: MarksPane,
    inlineRows: Boolean,
    onIntent: (MarksEntryIntent) -> Unit,
) {
    // Without a paper no rows are emitted. A spinner shows only while loading; otherwise the list
    // is empty.
    if (paper == null) {
        if (state.isLoading) {
            item {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center) {
                    CircularProgressIndicator()
                }
            }
        }
        return
    }

    items(rowCount) { row ->
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            split.forEach { column ->
                Box(
                    Modifier
                        .weight(1f)
                        .padding(horizontal = 4.dp),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // A column shorter than rowCount leaves this Box empty but still weighted, so
                    // the cells in the other columns keep their widths and alignment.
                    val entry = column.getOrNull(row) ?: return@Box
                    // This is the position in the full entries list, not in this column. indexOf
                    // returns the first equal entry, or -1 if the entry is absent.
                    val index = entries.indexOf(entry)
                    // With one column the slice uses the real row of rowCount. With several
                    // columns every cell passes index 1 of count 3, so all cells get the same
                    // slice position whatever their row.
                    AppGroupedSlice(
                        index = if (columns == 1) row else 1,
                        count = if (columns == 1) rowCount else 3,
                        null,
                    ) {
                        marksEntryCell(
                            index = index,
                            paper = paper,
                            state = state,
                            entry = entry,
                            slot = slot,
                            pane = pane,
                            inlineRows = inlineRows,
                            entries = entries,
                            onIntent = onIntent,
                        )
                    }
                }
            }
        }
    }
}

// Status line under a student's name: absent, below the pass mark, or the roll number.
@Composable
private fun StudentRowStatus(
    value: MarkValue,
    scheme: ColorScheme,
    belowPass: Boolean,
    passMarks: String,
    amber: ColorFamily,
    entry: MarksRosterEntry,
    index: Int,
) {
    // Absent is checked first, so an absent mark never shows the below-pass warning.
    if (value.isAbsent) {
        Text("Absent", color = scheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
    } else if (belowPass) {
        Text(
            "Below pass ($passMarks)",
            color = amber.onColorContainer,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.bodySmall,
        )
    } else {
        // A missing roll number falls back to the passed index.
        Text(
            "Roll ${entry.rollNo ?: index}",
            color = scheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
