/*
 * Renders the finalized result runs, lets the user pick a class and finalize its year, and opens a
 * confirm dialog for that. ResultRunsScreen collects ResultRunsState from the view model and turns
 * every tap into a ResultRunsIntent. No state is changed here; each change comes back as a new
 * state. The finalize dialog is drawn whenever state.finalizingClassId is set and closes only when
 * the view model clears it. ResultRunsBody lists the runs and expands at most one, the one whose
 * id equals openRunId, into per-child lines. Error text appears in the body or in the dialog,
 * never both.
 */
package online.renlenex.app.feature.exams

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import online.renlenex.app.domain.model.FinalizedStudent
import online.renlenex.app.domain.model.ResultRun
import online.renlenex.app.domain.model.SchoolClass
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppDropdownField
import online.renlenex.app.ui.component.AppLoadingBlock
import online.renlenex.app.ui.component.AppPageTopBar
import online.renlenex.app.ui.component.AppTextField
import org.koin.compose.viewmodel.koinViewModel

/** The year's finalized results, class by class, and finalizing a class's year. */
@Composable
fun ResultRunsScreen(
    onBack: () -> Unit,
    viewModel: ResultRunsViewModel = koinViewModel(),
) {
    // Collection follows the lifecycle, so updates stop while the screen is not at least started.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val onIntent = viewModel::onIntent
    Scaffold(topBar = { AppPageTopBar(title = "Result runs", onBack = onBack, subtitle = "Finalized results", eyebrow = "Exams") }) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // With no classes the whole picker card is left out, including the finalize button.
            if (state.classes.isNotEmpty()) {
                Card {
                    AppDropdownField(
                        label = "Class",
                        value = state.selectedClass?.label.orEmpty(),
                        options = state.classes.map { it.label to it.id },
                        onSelect = { onIntent(ResultRunsIntent.ClassSelected(it)) },
                    )
                    // take(10) keeps the first ten characters, which is the date part of an
                    // ISO-8601 timestamp such as the one in previewRuns.
                    Text(
                        state.yearRunFor?.let { "Year finalized ${it.finalizedAt.take(10)}" } ?: "The year isn't finalized for this class yet.",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    // The label depends on whether a year run exists for the class. The button
                    // needs a chosen class and no work in progress, so a second finalize can't
                    // start while one is running.
                    AppButton(
                        if (state.yearRunFor == null) "Finalize the year" else "Finalize again",
                        { onIntent(ResultRunsIntent.FinalizeRequested) },
                        enabled = state.classId != null && !state.working,
                    )
                }
            }
            // remember(viewModel) keeps one lambda instance across recompositions, so
            // ResultRunsBody gets the same open callback until the view model changes.
            ResultRunsBody(state, remember(viewModel) { { id: Long -> viewModel.onIntent(ResultRunsIntent.Opened(id)) } }) {
                onIntent(ResultRunsIntent.Closed)
            }
        }
    }
    // The dialog is outside the Scaffold and appears whenever a class is being finalized; the view
    // model decides when it goes away.
    if (state.finalizingClassId != null) FinalizeDialog(state, onIntent)
}

@Composable
private fun FinalizeDialog(state: ResultRunsState, onIntent: (ResultRunsIntent) -> Unit) {
    // The state value is copied to a local so the smart cast in the when below works on a plain
    // val.
    val preview = state.preview
    // Dismissing by tapping outside and by Cancel both send FinalizeDismissed, so both close the
    // same way.
    AlertDialog(
        onDismissRequest = { onIntent(ResultRunsIntent.FinalizeDismissed) },
        confirmButton = {
            TextButton(onClick = { onIntent(ResultRunsIntent.FinalizeConfirmed) }, enabled = state.canFinalize) { Text("Finalize") }
        },
        dismissButton = {
            TextButton(onClick = { onIntent(ResultRunsIntent.FinalizeDismissed) }, content = ComposableSingletonsResultRunsScreenKt.cancelButtonText)
        },
        title = { Text("Finalize ${state.classes.firstOrNull { it.id == state.finalizingClassId }?.label.orEmpty()}") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Order matters: while loading, a null preview is expected and must not show the
                // failure text.
                when {
                    state.previewLoading -> AppLoadingBlock()
                    preview == null -> Text("Couldn't work out the results.")
                    else -> {
                        // For a class finalized before, the earlier date is shown, or nothing if
                        // it is missing.
                        if (preview.isCorrection) Text("Already finalized ${preview.previousFinalizedAt?.take(10).orEmpty()} — say why it changes.")
                        preview.students.forEach { Text("${it.studentName}: ${it.line} · ${it.percentage}%") }
                    }
                }
                // The reason field appears only when the runs list already holds a year run for
                // this class, meaning a run with no exam.
                if (state.runs.any { it.classId == state.finalizingClassId && it.examId == null }) {
                    AppTextField(value = state.finalizeReason, onValueChange = { onIntent(ResultRunsIntent.FinalizeReasonChanged(it)) }, label = "Reason")
                }
                // Errors show inside the dialog while it is open; the body hides them at the same
                // time.
                state.errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
    )
}

/** The runs, newest first; an opened run lists each child's frozen result. */
@Composable
fun ResultRunsBody(
    state: ResultRunsState,
    onItemClick: (Long) -> Unit,
    onDismiss: () -> Unit,
) {
    // The colour scheme is read once and reused for the error text below.
    val scheme = MaterialTheme.colorScheme
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // takeIf drops the message while the finalize dialog is open, so the same error is not
        // shown twice.
        state.errorMessage?.takeIf { state.finalizingClassId == null }?.let { Text(it, color = scheme.error) }
        when {
            // Loading wins over the empty note, so the note never shows before the first load
            // ends.
            state.isLoading -> AppLoadingBlock()
            state.runs.isEmpty() -> EmptyNote("Nothing finalized yet. A class's results freeze here once finalized.")
            else -> Card {
                state.runs.forEachIndexed { index, run ->
                    if (index > 0) Rule()
                    // A tap on the open run sends Closed, and a tap on any other run sends Opened
                    // with its id. Only one run is expanded, because openRunId is a single value.
                    RunRow(run, run.id == state.openRunId) { if (run.id == state.openRunId) onDismiss() else onItemClick(run.id) }
                    // The frozen per-child lines go right under their run, inside the same card.
                    if (run.id == state.openRunId) state.openStudents.forEach { StudentLine(it) }
                }
            }
        }
    }
}

@Composable
private fun RunRow(run: ResultRun, open: Boolean, onClick: () -> Unit) {
    // The whole row is the click target, and the weighted column pushes the arrow to the end.
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text("${run.className.orEmpty()} · ${run.title}", fontWeight = FontWeight.SemiBold)
            Text(
                listOfNotNull("${run.studentCount} children", run.finalizedAt.take(10), if (run.isCurrent) null else "superseded", run.reason).joinToString(" · "),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // The arrow shows whether the run is expanded.
        Text(if (open) "▾" else "▸")
    }
}

@Composable
private fun StudentLine(s: FinalizedStudent) {
    Text(
        listOfNotNull(s.admissionNo, "${s.percentage}%", s.grade, s.outcome, s.classRank?.let { "rank $it" }).joinToString(" · "),
        style = MaterialTheme.typography.bodySmall,
        modifier = Modifier.padding(start = 12.dp),
    )
}

/**
 * Fixed sample state: one run for one class, loading done and that class chosen, so the list and
 * the picker both render.
 */
internal fun previewRuns() = ResultRunsState(
    isLoading = false,
    runs = listOf(ResultRun(1L, "2026-27", classId = 1L, className = "Class 5", studentCount = 32, finalizedAt = "2027-03-28T10:00:00Z")),
    classes = listOf(SchoolClass(1L, "Class 5", null, "2026-27")),
    classId = 1L,
)
