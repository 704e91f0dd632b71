package online.renlenex.app.feature.exams

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

// This part of the MarksEntryScreen file holds the MarksEntryBody composable: it lays out the
// error and resit notes, the review banner, the paper and component chips, the progress card,
// the marks list beside the optional panel, and the footer bar.
// Members declared in other parts that this code uses:
//   private fun PaperChips(state: MarksEntryState, onIntent: (MarksEntryIntent) -> Unit)
//   private fun ComponentChips(state: MarksEntryState, paper: ExamPaper, onIntent: (MarksEntryIntent) -> Unit)
//   private fun PaperPanel(state: MarksEntryState, onJump: () -> Unit, onFillAbsent: () -> Unit)
//   private fun ReviewBanner(state: MarksEntryState, onIntent: (MarksEntryIntent) -> Unit)
//   fun FooterBar(state: MarksEntryState, onJump: () -> Unit, onFillAbsent: () -> Unit, onSave: () -> Unit, onIntent: (MarksEntryIntent) -> Unit)
//   fun ProgressCard(state: MarksEntryState, onJump: () -> Unit, onFillAbsent: () -> Unit)
@Composable
fun MarksEntryBody(
  state: MarksEntryState,
  pane: MarksPane,
  columns: Int,
  onIntent: (MarksEntryIntent) -> Unit,
  inlineRows: Boolean = pane != MarksPane.Stacked,
) {
  val scheme = MaterialTheme.colorScheme
  val listState = rememberLazyListState()
  val scope = rememberCoroutineScope()
  val paper = state.paper
  // Set only for a split paper, so an unsplit paper gets null even if a component is still
  // selected.
  val slot = if (paper?.isSplit() == true) state.component?.id else null
  val entries = state.roster?.entries.orEmpty()
  // Recomputed only when the entries or the column count change, not on every recomposition.
  val split = remember(entries, columns) { entries.inColumns(columns) }
  // Height of the longest column; 0 when there are no entries.
  val rowCount = split.maxOfOrNull { it.size } ?: 0
  // Does nothing when no row is unmarked. Example: 10 entries over 3 columns gives (10 + 2) / 3 =
  // 4 rows per column; with one column (or fewer) it uses the whole entry count.
  val jump: () -> Unit = {
    state.nextUnmarkedIndex?.let { i ->
      // Rows per column when the entries are spread over several columns.
      scope.launch { jumpToRow(listState, if (columns <= 1) entries.size else (entries.size + columns - 1) / columns, i) }
    }
  }

  Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top) {
    state.errorMessage?.let {
      Text(it, color = scheme.error, style = MaterialTheme.typography.bodySmall,
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp))
    }
    // Resit-roster note, with the resit rule beneath it when that is not blank.
    state.resitRosterNote?.let { note ->
      Column(Modifier.padding(horizontal = 16.dp, vertical = 6.dp)) {
        Text(
          note,
          style = MaterialTheme.typography.bodySmall,
          color = scheme.onSurfaceVariant,
        )
        state.resitRuleNote?.takeIf { it.isNotBlank() }?.let { noted ->
          Text(
            noted,
            style = MaterialTheme.typography.labelSmall,
            color = scheme.onSurfaceVariant,
          )
        }
      }
    }

    // Review banner.
    ReviewBanner(state, onIntent)

    // Paper chips: hidden when there is only one paper.
    if (state.papers.size > 1) PaperChips(state, onIntent)

    // Sub-component chips: a split paper enters its marks one component at a time.
    if (paper != null && paper.isSplit()) {
      ComponentChips(state, paper, onIntent)
    }

    // Compact progress card — rows-only panes; RowsWithPanel has PaperPanel instead.
    if (pane != MarksPane.RowsWithPanel && state.roster != null && paper != null) {
      ProgressCard(state, jump) { onIntent(MarksEntryIntent.FillBlanksAbsent(false)) }
    }

    // The weight gives the list all height left over, so the footer below stays on screen.
    Row(Modifier.fillMaxWidth().weight(1f), Arrangement.Start, Alignment.Top) {
      LazyColumn(
        Modifier.weight(1f).padding(horizontal = 12.dp),
        listState,
        contentPadding = PaddingValues(top = 4.dp, bottom = 16.dp),
      ) {
        marksRows(paper, state, rowCount, split, entries, columns, slot, pane, inlineRows, onIntent)
      }
      if (pane == MarksPane.RowsWithPanel) {
        // The panel takes the progress card's and footer's place here, with the same jump and
        // fill-absent actions.
        PaperPanel(state, jump) { onIntent(MarksEntryIntent.FillBlanksAbsent(false)) }
      }
    }

    // Footer bar — not shown for RowsWithPanel.
    if (pane != MarksPane.RowsWithPanel && state.roster != null) {
      // Needs the roster but not a paper, unlike the progress card.
      FooterBar(
        state = state,
        onJump = jump,
        onFillAbsent = { onIntent(MarksEntryIntent.FillBlanksAbsent(false)) },
        onSave = { onIntent(MarksEntryIntent.Save) },
        onIntent = onIntent,
      )
    }
  }
}
