package online.renlenex.app.feature.exams

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import online.renlenex.app.domain.model.ExamPaper

/**
 * Every item closes the menu before calling back.
 */
@Composable
private fun ColumnScope.MoreStatesMenu(
    value: MarkValue,
    gradedOnly: Boolean,
    onState: (String) -> Unit,
    onGrace: () -> Unit,
    open: MutableState<Boolean>,
) {
    if (value.isExcluded) {
        // excluded: offer the way back to entering a mark
        DropdownMenuItem(text = { Text("Entered mark") }, onClick = { open.value = false; onState("ENTERED") })
    } else {
        DropdownMenuItem(text = { Text("Exempted — won't sit") }, onClick = { open.value = false; onState("EXEMPTED") })
        DropdownMenuItem(text = { Text("Not applicable") }, onClick = { open.value = false; onState("NOT_APPLICABLE") })
        // Grace is offered only for numeric marking and once a mark is typed.
        if (!gradedOnly && value.marks.isNotBlank()) {
            DropdownMenuItem(text = { Text(if (value.grace.isBlank()) "Grace marks…" else "Edit grace…") },
                onClick = { open.value = false; onGrace() })
        }
    }
}

private fun LazyListScope.paperChipItems(
    papers: List<ExamPaper>,
    state: MarksEntryState,
    onIntent: (MarksEntryIntent) -> Unit,
) {
    // A paper counts as published if the model says so or this session published it, but an id in
    // preResultPaperIds always overrides both.
    items(papers, key = { it.id }) { p ->
        val resultPub = (p.resultPublished || state.resultPublishedIds.contains(p.id)) &&
            !state.preResultPaperIds.contains(p.id)
        FilterChip(
            selected = p.id == state.selectedPaperId,
            onClick = { onIntent(MarksEntryIntent.SelectPaper(p.id)) },
            label = { Text("${p.subjectName.ifEmpty { "Paper" }}${if (resultPub) ", result published" else ""}") },
        )
    }
}
