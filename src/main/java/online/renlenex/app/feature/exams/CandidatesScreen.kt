package online.renlenex.app.feature.exams

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import online.renlenex.app.domain.model.ExamCandidate
import online.renlenex.app.domain.model.ExamCandidates
import online.renlenex.app.domain.model.ExamStatus
import online.renlenex.app.domain.model.ReplacementRule
import online.renlenex.app.domain.model.SchoolClass
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppDropdownField
import online.renlenex.app.ui.component.AppLoadingBlock
import online.renlenex.app.ui.component.AppPageTopBar
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

/** Who sits a re-sit exam, and in which subjects. */
@Composable
fun CandidatesScreen(
    examId: Long,
    onBack: () -> Unit,
    viewModel: CandidatesViewModel = koinViewModel(key = "candidates-$examId") { parametersOf(examId) },
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    val snackbar = remember { SnackbarHostState() }
    LaunchedEffect(Unit) { viewModel.effects.collect { if (it is CandidatesEffect.Message) snackbar.showSnackbar(it.text) } }
    val onIntent = remember(viewModel) { CandidatesIntentDispatcher(viewModel) }
    Scaffold(
        topBar = { AppPageTopBar(title = state.examName.ifBlank { "Candidates" }, onBack = onBack, subtitle = "Re-sit candidates", eyebrow = "Exams") },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp)) {
            CandidatesBody(state, onIntent)
        }
    }
}

@Composable
fun CandidatesBody(state: CandidatesState, onIntent: (CandidatesIntent) -> Unit) {
    val scheme = MaterialTheme.colorScheme
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        if (state.classes.isNotEmpty()) {
            AppDropdownField(
                label = "Class",
                value = state.classes.firstOrNull { it.id == state.classId }?.label.orEmpty(),
                options = state.classes.map { it.label to it.id },
                onSelect = { onIntent(CandidatesIntent.ClassSelected(it)) },
            )
        }
        if (state.sourceExamName.isNotBlank()) {
            Text(
                "Re-sits ${state.sourceExamName} · ${ReplacementRule.label(state.replacementRule)}",
                style = MaterialTheme.typography.bodySmall,
                color = scheme.onSurfaceVariant,
            )
        }
        state.error?.let { Text(it, color = scheme.error) }
        if (state.loading) {
            AppLoadingBlock()
            return@Column
        }
        Text(state.summary, fontWeight = FontWeight.SemiBold)
        Card {
            if (state.candidates.isEmpty()) EmptyNote("Nobody sits this exam in this class yet.")
            state.candidates.forEachIndexed { index, c ->
                if (index > 0) Rule()
                CandidateRow(c, state.canEdit) { onIntent(CandidatesIntent.Remove(c.id)) }
            }
        }
        AppButton("Add everyone who failed", { onIntent(CandidatesIntent.Seed) }, enabled = state.canSeed, loading = state.busy)
        state.seedBlockedReason?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = scheme.onSurfaceVariant) }
        if (state.canEdit) AppButton("Add a candidate", { onIntent(CandidatesIntent.AddRequested) }, variant = AppButtonVariant.Secondary)
    }
    if (state.addOpen) AddDialog(state, onIntent)
}

@Composable
private fun CandidateRow(c: ExamCandidate, canEdit: Boolean, onRemove: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text("${c.studentName} · ${c.subjectName}", fontWeight = FontWeight.SemiBold)
            Text(
                listOfNotNull("Before ${c.previousLine}", c.passMarks?.let { "pass $it" }, if (c.marked) "marked" else null).joinToString(" · "),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        if (canEdit && !c.marked) TextButton(onClick = onRemove) { Text("Remove") }
    }
}

@Composable
private fun AddDialog(state: CandidatesState, onIntent: (CandidatesIntent) -> Unit) {
    AlertDialog(
        onDismissRequest = { onIntent(CandidatesIntent.AddDismissed) },
        confirmButton = {
            TextButton(onClick = { onIntent(CandidatesIntent.ConfirmAdd) }, enabled = state.canConfirmAdd, content = ComposableSingletonsCandidatesScreenKt.addButtonContent)
        },
        dismissButton = { TextButton(onClick = { onIntent(CandidatesIntent.AddDismissed) }, content = ComposableSingletonsCandidatesScreenKt.cancelButtonContent) },
        title = ComposableSingletonsCandidatesScreenKt.addCandidateTitle,
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                AppDropdownField(
                    label = "Child",
                    value = state.roll.firstOrNull { it.id == state.addStudentId }?.let { "${it.firstName} ${it.lastName.orEmpty()}" }.orEmpty(),
                    options = state.roll.map { "${it.firstName} ${it.lastName.orEmpty()}".trim() to it.id },
                    onSelect = { onIntent(CandidatesIntent.AddStudentPicked(it)) },
                )
                AppDropdownField(
                    label = "Subject",
                    value = state.subjects.firstOrNull { it.id == state.addSubjectId }?.name.orEmpty(),
                    options = state.subjects.map { it.name to it.id },
                    onSelect = { onIntent(CandidatesIntent.AddSubjectPicked(it)) },
                )
            }
        },
    )
}

internal fun previewCandidates(finalized: Boolean = true, draft: Boolean = true) = CandidatesState(
    loading = false,
    examId = 2L,
    classes = listOf(SchoolClass(1L, "Class 9", "A", "2026-27")),
    classId = 1L,
    forClass = ExamCandidates(
        2L, "Supplementary", 1L, "Annual", "CAP_AT_PASS",
        if (draft) ExamStatus.DRAFT else ExamStatus.PUBLISHED,
        if (finalized) "2027-03-28T10:00:00Z" else null,
        listOf(ExamCandidate(1L, 1L, "Asha Verma", "A-1", "1", 1L, "Class 9", "A", 2L, "Mathematics", "21", "100", "33")),
    ),
)
