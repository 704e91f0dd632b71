/*
 * Small Compose helpers for the send-back and grace dialogs of marks entry. Each one reads the
 * current MarksEntryState through marksEntryState(state) and reports user actions to
 * viewModel.onIntent as a MarksEntryIntent. None of them keeps local state, so what shows on
 * screen comes only from the view model's state.
 */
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

// Composable pieces that build the send-back and grace-period buttons, fields and labels.

@Composable
internal fun SendBackCancelButton(viewModel: MarksEntryViewModel) {
    // Dismissal is sent as an intent, so the view model decides when the dialog closes.
    TextButton(
        onClick = { viewModel.onIntent(MarksEntryIntent.SendBackDismissed) },
    ) { Text("Cancel") }
}

@Composable
internal fun SendBackTitle(state: State<MarksEntryState>) {
    val paper = marksEntryState(state).paper
    // A null paper falls back to generic text, giving "Send this paper back?".
    val subject = paper?.subjectName ?: "this paper"
    Text("Send $subject back?")
}

@Composable
internal fun SendBackNoteField(viewModel: MarksEntryViewModel, state: State<MarksEntryState>) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(
            "The teacher can change marks again and submit it once more.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        // The field shows the draft from state; each keystroke goes out as SendBackNoteChanged and
        // appears only after the state updates.
        val sendBackDraft = marksEntryState(state).sendBackDraft
        AppTextField(
            value = sendBackDraft,
            onValueChange = { viewModel.onIntent(MarksEntryIntent.SendBackNoteChanged(it)) },
            label = "Note for the teacher (optional)",
            placeholder = "Check roll 12",
            imeAction = ImeAction.Done,
        )
    }
}

@Composable
internal fun GraceApplyButton(viewModel: MarksEntryViewModel, state: State<MarksEntryState>) {
    TextButton(
        onClick = { viewModel.onIntent(MarksEntryIntent.GraceConfirmed) },
        enabled = marksEntryState(state).canApplyGrace,
    ) { Text("Apply") }
}

@Composable
internal fun GraceCancelButton(viewModel: MarksEntryViewModel) {
    TextButton(
        onClick = { viewModel.onIntent(MarksEntryIntent.GraceRequested(null)) },
    ) { Text("Cancel") }
}

// Updates only the first field of the grace draft; the other keeps its default.
internal fun onGraceMarksChanged(viewModel: MarksEntryViewModel, value: String) {
    viewModel.onIntent(MarksEntryIntent.GraceDraftChanged(value))
}

// Updates only the second field of the grace draft; the other keeps its default.
internal fun onGraceReasonChanged(viewModel: MarksEntryViewModel, value: String) {
    // The named argument is needed here, since a positional value would fill the first parameter,
    // as in onGraceMarksChanged.
    viewModel.onIntent(MarksEntryIntent.GraceDraftChanged(reason = value))
}
