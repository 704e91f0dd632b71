package online.renlenex.app.feature.exams

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import online.renlenex.app.domain.model.ReplacementRule
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppDropdownField
import online.renlenex.app.ui.component.AppTopBar
import online.renlenex.app.ui.component.ButtonVariant
import online.renlenex.app.ui.theme.AppTheme
import org.koin.compose.viewmodel.koinViewModel

/** The exam form. [ClassExamDetailScreen]'s "+" opens this with the class already picked. */
@Composable
fun NewExamScreen(
    presetClassId: String?,
    onBack: () -> Unit,
    onCreated: (examId: String, className: String, classId: String) -> Unit,
    initialMonthlySeq: Int = 1,
) {
    val viewModel = koinViewModel<NewExamViewModel>()
    val state by viewModel.state.collectAsStateWithLifecycle()

    // Keyed on both arguments, so init runs again only when the preset class or the starting
    // sequence changes, not on every recomposition.
    LaunchedEffect(presetClassId, initialMonthlySeq) {
        viewModel.init(presetClassId, initialMonthlySeq)
    }

    // Keyed on Unit, so one collector runs for as long as this screen is composed; adding keys
    // would cancel and restart the collection.
    LaunchedEffect(Unit) {
        viewModel.effect.collect { effect ->
            when (effect) {
                is NewExamEffect.NavigateBack -> onBack()
                is NewExamEffect.ExamCreated -> onCreated(
                    effect.examId,
                    effect.className,
                    effect.classId,
                )
                is NewExamEffect.ShowError -> Unit // surfaced via state.error
            }
        }
    }

    // The top-bar back arrow calls onBack directly without going through the view model, while
    // step 2's Back button sends NewExamIntent.Back.
    NewExamContainer(
        state = state,
        onBack = onBack,
        onIntent = viewModel::onIntent,
    )
}

@Composable
internal fun NewExamContainer(
    state: NewExamState,
    onBack: () -> Unit,
    onIntent: (NewExamIntent) -> Unit,
) {
    Scaffold(
        topBar = {
            AppTopBar(
                title = "Create exam",
                subtitle = if (state.step == NewExamState.STEP_SUBJECTS) "2 of 2 · subjects & totals" else "1 of 2 · class & name",
                onBack = onBack,
            )
        },
        modifier = Modifier.fillMaxSize(),
    ) { padding ->
        Column(modifier = Modifier.padding(padding).padding(16.dp)) {
            // Any step value other than STEP_INFO shows the subjects step.
            when (state.step) {
                NewExamState.STEP_INFO -> StepInfo(state, onIntent)
                else -> StepSubjects(state, onIntent)
            }
        }
    }
}

// ── Step 2: class totals + subjects ──────────────────────────────────────────

@Composable
private fun StepSubjects(state: NewExamState, onIntent: (NewExamIntent) -> Unit) {
    val k = state.klass
    // Grouped columns scroll horizontally when they don't fit a phone.

    if (k == null) {
        // The table and totals need the class, so nothing else renders until klass is loaded.
        Text("Loading class subjects…", color = AppTheme.ext.ink3, style = MaterialTheme.typography.bodyMedium)
        return
    }

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("Set total marks", color = AppTheme.ext.ink3, style = MaterialTheme.typography.bodyMedium)

        // One card holds both — the class-wide Full toggle and the totals that
        // follow it. Two cards read as a settings page; this reads as the marks
        // sheet it actually is.
        ClassTotalsCard(state = state, klass = k, onIntent = onIntent)

        // Phone-sized TH / PR columns side by side would clip. The table scrolls
        // horizontally instead, and the lead column stays pinned while it does.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .heightIn(min = 220.dp)
                .horizontalScroll(rememberScrollState()),
        ) { Table(state, k, onIntent) }

        // The warning shows only when both totals are exactly 0. The Create button stays enabled
        // either way.
        if (state.theoryFull == 0 && state.practicalFull == 0) {
            Text(
                "Enter at least one full mark (TH or PR) to create the exam.",
                color = AppTheme.ext.warn,
                style = MaterialTheme.typography.bodySmall,
            )
        }

        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Back is disabled while a create is in flight. Create stays tappable and shows its
            // loading state instead.
            AppButton(
                text = "Back",
                onClick = { onIntent(NewExamIntent.Back) },
                variant = ButtonVariant.SECONDARY,
                enabled = !state.creating,
                modifier = Modifier.weight(1f),
            )
            AppButton(
                text = "Create exam",
                onClick = { onIntent(NewExamIntent.Create) },
                loading = state.creating,
                modifier = Modifier.weight(1f),
            )
        }
    }
}

// ── Re-sit ───────────────────────────────────────────────────────────────────

/** The re-sit form: which published exam this corrects, and what its marks count as. */
@Composable
private fun ResitSection(state: NewExamState, onIntent: (NewExamIntent) -> Unit) {
    val scheme = MaterialTheme.colorScheme
    Surface(shape = MaterialTheme.shapes.medium, color = scheme.surface) {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(
                "Re-sit of",
                color = scheme.onSurface,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.labelLarge,
            )
            // With no published exams, an explanation replaces the dropdown, so the user is never
            // shown an empty picker.
            if (state.resittableExams.isNotEmpty()) {
                // Falls back to the prompt text when supplementsExamId matches no listed exam,
                // such as when nothing has been picked yet or the id is not in the list.
                val selectedName = state.resittableExams
                    .firstOrNull { it.id == state.supplementsExamId }
                    ?.name ?: "Choose an exam"
                AppDropdownField(
                    "Exam",
                    selectedName,
                    state.resittableExams.map { it.name to it.id },
                    remember(onIntent) { { id: Long -> onIntent(NewExamIntent.SupplementsExamPicked(id)) } },
                    Modifier.fillMaxWidth(),
                )
            } else {
                Text(
                    "No published exam to re-sit yet. Publish the exam's results first — a re-sit corrects a result the school has already given out.",
                    color = scheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }

            Text(
                "Marks count as",
                color = scheme.onSurface,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.labelLarge,
            )
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                ReplacementRule.all.forEach { rule ->
                    RuleOption(
                        label = ReplacementRule.label(rule),
                        selected = state.replacementRule == rule,
                        onClick = remember(onIntent, rule) { { onIntent(NewExamIntent.ReplacementRulePicked(rule)) } },
                    )
                }
            }

            Text(
                "This exam is not weighted into the year card — its marks replace the subject it re-sits. A re-sit failed or left unmarked changes nothing.",
                color = scheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

@Composable
private fun RuleOption(label: String, selected: Boolean, onClick: () -> Unit) {
}
