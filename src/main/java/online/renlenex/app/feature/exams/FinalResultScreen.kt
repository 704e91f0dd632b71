package online.renlenex.app.feature.exams

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import online.renlenex.app.domain.model.ExamSettings
import online.renlenex.app.domain.model.FinalResultExam
import online.renlenex.app.domain.model.FinalResultSetup
import online.renlenex.app.domain.model.ResultRule
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppLoadingBlock
import online.renlenex.app.ui.component.AppPageTopBar
import online.renlenex.app.ui.component.AppTextField
import online.renlenex.app.ui.component.dismissKeyboardOnTap
import org.koin.compose.viewmodel.koinViewModel

/** The year's final result: each exam's share, how the result reads, and the pass rule. */
@Composable
fun FinalResultScreen(
    onBack: () -> Unit,
    onGradeScales: () -> Unit,
    onPassRule: () -> Unit,
    onResultRuns: () -> Unit = {},
    viewModel: FinalResultViewModel = koinViewModel(),
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    FinalResultContent(state, viewModel::onIntent, onBack, onGradeScales, onPassRule, onResultRuns)
}

@Composable
fun FinalResultContent(
    state: FinalResultState,
    onIntent: (FinalResultIntent) -> Unit,
    onBack: () -> Unit,
    onGradeScales: () -> Unit,
    onPassRule: () -> Unit,
    onResultRuns: () -> Unit = {},
) {
    val scheme = MaterialTheme.colorScheme
    Scaffold(
        topBar = {
            AppPageTopBar(title = "Final result", onBack = onBack, subtitle = state.setup?.academicYear, eyebrow = "Exams")
        },
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).dismissKeyboardOnTap().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            val setup = state.setup
            when {
                state.loading -> AppLoadingBlock()
                setup == null -> state.error?.let { Text(it, color = scheme.error) }
                else -> {
                    Text("Each exam's share of the year", style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.SemiBold)
                    Card {
                        if (setup.exams.isEmpty()) EmptyNote("No exams this year yet.")
                        setup.exams.forEachIndexed { index, exam ->
                            if (index > 0) Rule()
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Column(Modifier.weight(1f)) {
                                    Text(exam.name, fontWeight = FontWeight.SemiBold)
                                    Text(
                                        "${exam.publishedClasses} of ${exam.classCount} classes published",
                                        style = MaterialTheme.typography.bodySmall,
                                        color = scheme.onSurfaceVariant,
                                    )
                                }
                                AppTextField(
                                    value = state.weights[exam.examId].orEmpty(),
                                    onValueChange = { onIntent(FinalResultIntent.Weight(exam.examId, it)) },
                                    modifier = Modifier.width(96.dp),
                                    keyboardType = KeyboardType.Decimal,
                                    trailing = ComposableSingletonsFinalResultScreen.percentSuffix,
                                )
                            }
                        }
                    }
                    WeightBar(setup.exams.map { Triple(it.name, state.weights[it.examId]?.toDoubleOrNull() ?: 0.0, false) })
                    Text(
                        if (state.over) "The shares add up to ${state.total.trimShare()}% — more than 100."
                        else "${state.total.trimShare()}% of 100 given out.",
                        color = if (state.over) scheme.error else scheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    Text("Show the final result as", style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.SemiBold)
                    ResultFormatPicker(
                        selected = state.format,
                        onSelect = { onIntent(FinalResultIntent.Format(it)) },
                        scales = state.scales,
                        scaleId = state.scaleId,
                        onScale = { onIntent(FinalResultIntent.Scale(it)) },
                        onEditScales = onGradeScales,
                    )
                    Card {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Column(Modifier.weight(1f)) {
                                Text("Pass rule", fontWeight = FontWeight.SemiBold)
                                Text(
                                    state.passRule?.let { ResultRule.summary(it) } ?: "—",
                                    style = MaterialTheme.typography.bodySmall,
                                    color = scheme.onSurfaceVariant,
                                )
                            }
                            TextButton(onClick = onPassRule, content = ComposableSingletonsFinalResultScreen.changeButtonLabel)
                        }
                        Text("When do parents see it?", fontWeight = FontWeight.SemiBold)
                        ComposableSingletonsFinalResultScreen.automaticPublishNote(this)
                    }
                    state.error?.let { Text(it, color = scheme.error, style = MaterialTheme.typography.bodyMedium) }
                    if (state.saved) Text("Saved", color = scheme.primary, style = MaterialTheme.typography.bodyMedium)
                    AppButton("Save", { onIntent(FinalResultIntent.Save) }, enabled = state.canSave, loading = state.saving)
                    TextButton(onClick = onResultRuns) { Text("Finalized results, class by class") }
                }
            }
        }
    }
}

internal val previewFinal = FinalResultState(
    loading = false,
    setup = FinalResultSetup(
        "2026-27",
        listOf(FinalResultExam(1L, "Half Yearly", "40", 4, 4), FinalResultExam(2L, "Annual", "60", 4, 0)),
        "100",
    ),
    weights = mapOf(1L to "40", 2L to "60"),
    passRule = ExamSettings(),
)
