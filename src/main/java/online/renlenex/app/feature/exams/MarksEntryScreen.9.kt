package online.renlenex.app.feature.exams

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.ExamPaper
import online.renlenex.app.ui.component.AppToggleChip

@Composable
private fun PaperChips(
    state: MarksEntryState,
    onIntent: (MarksEntryIntent) -> Unit,
) {
    val c = MaterialTheme.colorScheme
    val papers = state.papers
    // This is -1 when no paper is selected or the selected one is not in the list.
    val selectedIndex = papers.indexOfFirst { it.id == state.paper?.id }
    val listState = rememberLazyListState()
    // Keep the selected paper's chip in view.
    LaunchedEffect(selectedIndex) {
        // Re-runs only when the index changes, so it never scrolls to -1.
        if (selectedIndex >= 0) listState.animateScrollToItem(selectedIndex)
    }
    LazyRow(
        state = listState,
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        modifier = Modifier.fillMaxWidth(),
    ) {
        // Keying by id keeps each chip's state with its paper; duplicate ids make LazyRow throw.
        items(papers, key = { it.id }) { paper ->
            val c = MaterialTheme.colorScheme
            // Entries look like "paperId:..."; the trailing colon keeps paper 1 from also counting
            // entries of paper 12.
            val entered = state.enteredPapers.count { it.startsWith("${paper.id}:") }
            val total = paper.components.size
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(22.dp))
                    .background(
                        if (paper.id == state.paper?.id) c.primary else c.surfaceContainerHigh,
                        RoundedCornerShape(22.dp),
                    )
                    .clickable(onClick = { onIntent(MarksEntryIntent.PaperSelected(paper.id)) })
                    .padding(horizontal = 16.dp, vertical = 8.dp),
            ) {
                Text(
                    "${paper.name} · $entered/$total",
                    fontWeight = FontWeight.SemiBold,
                    color = if (paper.id == state.paper?.id) c.onPrimary else c.onSurface,
                )
            }
        }
    }
}

@Composable
private fun ComponentChips(
    state: MarksEntryState,
    paper: ExamPaper,
    onIntent: (MarksEntryIntent) -> Unit,
) {
    val c = MaterialTheme.colorScheme
    val selectedId = state.component?.id
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 4.dp),
    ) {
        paper.components.forEach { comp ->
            val entered = state.enteredInComponent(paper.id, comp.id)
            AppToggleChip(
                "${comp.name} $entered/${state.studentCount}",
                selected = comp.id == selectedId,
                onClick = { onIntent(MarksEntryIntent.ComponentSelected(comp.id)) },
            )
        }
    }
}
