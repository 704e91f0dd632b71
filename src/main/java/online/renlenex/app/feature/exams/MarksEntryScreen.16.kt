package online.renlenex.app.feature.exams

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.ExamPaper
import online.renlenex.app.domain.model.MarksRosterEntry
import online.renlenex.app.ui.component.AppTextField

// Grace mark and its reason, entered next to the moderated student's mark.
@Composable
private fun GraceCardContent(viewModel: MarksEntryViewModel, stateDelegate: State<MarksEntryState>) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(
            "Added beside the mark, not into it. The card shows both, so the moderation stays visible later.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // Both callbacks sit in remember keyed on viewModel, so the same lambda survives
        // recomposition and is rebuilt only when the view model changes.
        AppTextField(
            value = stateDelegate.value.graceDraft,
            onValueChange = remember(viewModel) { { it: String -> viewModel.onGraceDraftChanged(it) } },
            label = "Grace",
            placeholder = "2",
            keyboardType = KeyboardType.Number,
        )
        AppTextField(
            value = stateDelegate.value.graceReasonDraft,
            onValueChange = remember(viewModel) { { it: String -> viewModel.onGraceReasonDraftChanged(it) } },
            label = "Why",
            placeholder = "Board moderation, 2 marks",
            imeAction = ImeAction.Done,
        )
    }
}

private fun onRowMarksChanged(
    onIntent: (MarksEntryIntent) -> Unit,
    entry: MarksRosterEntry,
    paper: ExamPaper,
    slot: Long?,
    v: String,
) {
    // The typed text goes out unparsed, so empty or non-numeric input still sends an intent.
    onIntent(MarksEntryIntent.MarksChanged(entry.studentId, paper.id, v, slot))
}

private fun onRowGradeChanged(
    onIntent: (MarksEntryIntent) -> Unit,
    entry: MarksRosterEntry,
    paper: ExamPaper,
    g: String,
) {
    // Grades carry no slot, so a grade change is keyed by student and paper only.
    onIntent(MarksEntryIntent.GradeChanged(entry.studentId, paper.id, g))
}

private fun onRowStateChanged(
    onIntent: (MarksEntryIntent) -> Unit,
    entry: MarksRosterEntry,
    paper: ExamPaper,
    slot: Long?,
    newState: String,
) {
    // Slot comes before the new state here but last in MarksChanged, so positional arguments must
    // follow each intent's own order.
    onIntent(MarksEntryIntent.StateChanged(entry.studentId, paper.id, slot, newState))
}
