package online.renlenex.app.feature.exams

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.dismissKeyboardOnTap

// Scaffold body of the exam creation screen and the panes of its class and paper step.
@Composable
private fun classPickerContent(
    viewModel: NewExamViewModel,
    state: State<NewExamState>,
    scope: ColumnScope,
) {
    // The slot passes its column scope in, and the panel runs inside it.
    with(scope) { ClassPickerPanel(currentState(state), onIntent = viewModel::onIntent) }
}

@Composable
private fun papersContent(
    viewModel: NewExamViewModel,
    pane: ExamPane,
    state: State<NewExamState>,
    scheme: ColorScheme,
    scope: ColumnScope,
) {
    with(scope) {
        // A null message shows nothing; otherwise the error sits above the papers pane.
        currentState(state).errorMessage?.let { message ->
            Text(message, color = scheme.error, style = MaterialTheme.typography.bodyMedium)
        }
        PapersPane(
            state = currentState(state),
            onIntent = viewModel::onIntent,
            pane = pane,
        )
    }
}

@Composable
private fun twoPaneContent(
    viewModel: NewExamViewModel,
    state: State<NewExamState>,
    scheme: ColorScheme,
    scope: BoxWithConstraintsScope,
) {
    // The scope supplies maxWidth, which only a BoxWithConstraints scope provides.
    with(scope) {
        // The pane is picked from the width this box measures, so a wider window can get a
        // different papers layout on the next composition.
        val pane = examPaneFor(maxWidth)
        // Expanded is always true here; the Details step never reaches this layout.
        ExamTwoPane(
            modifier = Modifier.fillMaxSize(),
            expanded = true,
            classPicker = { classPickerContent(viewModel, state, this) },
            papers = { papersContent(viewModel, pane, state, scheme, this) },
        )
    }
}

@Composable
private fun examContent(
    state: State<NewExamState>,
    viewModel: NewExamViewModel,
    scheme: ColorScheme,
    padding: PaddingValues,
) {
    // Both steps share this container, so scaffold padding and keyboard dismissal apply either
    // way.
    val container = Modifier
        .fillMaxSize()
        .padding(padding)
        .dismissKeyboardOnTap()
    // Every step other than Details falls through to the two-pane layout.
    if (currentState(state).step == NewExamStep.Details) {
        // Details step: the exam details card, then the button that moves on to choosing classes.
        Column(
            modifier = container
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Spacer(Modifier.height(4.dp))
            currentState(state).errorMessage?.let { message ->
                Text(message, color = scheme.error, style = MaterialTheme.typography.bodyMedium)
            }
            Card { nextStepCardContent(viewModel, scheme, state, this) }
            // The button stays disabled until canContinue is true, so Continue is only sent from a
            // state that allows it.
            AppButton(
                text = "Next: choose classes",
                onClick = { viewModel.onIntent(NewExamIntent.Continue) },
                enabled = currentState(state).canContinue,
            )
            Spacer(Modifier.height(24.dp))
        }
    } else {
        // Class and paper step: two-pane layout sized by the available width.
        BoxWithConstraints(container) {
            twoPaneContent(viewModel, state, scheme, this)
        }
    }
}
