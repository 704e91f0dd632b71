package online.renlenex.app.feature.exams

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import online.renlenex.app.ui.component.AppTextField

// Composables of the marks entry screen that build its discard, reason and
// send-back buttons, the unsaved-marks notice and the reason field.
@Composable
private fun ReasonField(viewModel: MarksEntryViewModel, state: State<MarksEntryState>) {
    val draft = marksEntryState(state)
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(
            "This class is published. Parents see the new marks straight away, " +
                "and the reason is kept with them.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // The field shows only what the view model holds, so each keystroke must go through
        // ReasonChanged or the typed text never appears.
        AppTextField(
            value = draft.reasonDraft,
            onValueChange = { viewModel.onIntent(MarksEntryIntent.ReasonChanged(it)) },
            label = "Reason",
            placeholder = "Typed 47 instead of 74",
            imeAction = ImeAction.Done,
        )
    }
}

@Composable
private fun DiscardButton(viewModel: MarksEntryViewModel) {
    // This button dismisses the discard prompt rather than discarding, so the unsaved marks stay
    // in place and editing continues.
    TextButton(onClick = { viewModel.onIntent(MarksEntryIntent.DiscardDismissed) }) {
        Text("Keep editing")
    }
}

@Composable
private fun DirtyCountText(state: State<MarksEntryState>) {
    val status = marksEntryState(state)
    // Counts unsaved marks from the dirty collection, e.g. three edited cells give "3 mark(s)".
    Text("${status.dirty.size} mark(s) haven't been saved. They'll be lost.")
}

// Enabled only once a non-blank reason has been typed.
@Composable
private fun ReasonConfirmButton(viewModel: MarksEntryViewModel, state: State<MarksEntryState>) {
    TextButton(
        onClick = { viewModel.onIntent(MarksEntryIntent.ReasonConfirmed) },
        enabled = marksEntryState(state).reasonDraft.isNotBlank(),
    ) {
        Text("Save")
    }
}

@Composable
private fun ReasonDismissButton(viewModel: MarksEntryViewModel) {
    // Closes the reason prompt through ReasonDismissed without confirming a save.
    TextButton(onClick = { viewModel.onIntent(MarksEntryIntent.ReasonDismissed) }) {
        Text("Cancel")
    }
}

@Composable
private fun SendBackConfirmButton(viewModel: MarksEntryViewModel) {
    TextButton(onClick = { viewModel.onIntent(MarksEntryIntent.SendBackConfirmed) }) {
        Text("Send back")
    }
}
