package online.renlenex.app.feature.exams

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import online.renlenex.app.domain.model.Exam
import online.renlenex.app.domain.model.ExamStatus
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.ui.component.AppTopBar

/**
 * FlowRow below is an experimental layout API, so the screen opts in here.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun NewExamScreen(
    onBack: () -> Unit,
    viewModel: NewExamViewModel = viewModel(factory = appViewModelFactory { NewExamViewModel(it) }),
) {
    // Collection pauses while the lifecycle is below STARTED, so no state updates arrive in the
    // background.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val snackbarHost = remember { SnackbarHostState() }
    // Looked up once per composition so recompositions reuse the same message sink.
    val messages = remember { AppContainer.instance.messages }

    // Keyed on submitted, so the confirmation and navigation run once when it turns true, not on
    // every recomposition.
    LaunchedEffect(state.submitted) {
        if (state.submitted) {
            messages.publish("Exam published", Icons.Outlined.CheckCircle)
            onBack()
        }
    }
    // Keyed on the error text: a new error cancels the snackbar still showing, while the same text
    // set twice in a row shows only once.
    LaunchedEffect(state.error) {
        val err = state.error
        if (err != null) snackbarHost.showSnackbar(err)
    }

    // Scaffold padding goes to the animated content so neither step draws under the top bar.
    Scaffold(
        topBar = {
            AppTopBar(
                if (state.step == NewExamStep.Details) "New exam" else "Papers",
                // Back leaves the screen from the details step, otherwise returns to the previous step.
                onBack = {
                    if (state.step == NewExamStep.Details) onBack() else viewModel.onIntent(NewExamIntent.Back)
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHost) },
    ) { padding ->
        AnimatedContent(
            targetState = state.step,
            modifier = Modifier.fillMaxSize().padding(padding).widthBreakpoint(),
            transitionSpec = {
                if (targetState == NewExamStep.Details) {
                    (slideInHorizontally(tween(260)) { it } + fadeIn(tween(200))) togetherWith
                        (slideOutHorizontally(tween(260)) { -it / 3 } + fadeOut(tween(160)))
                } else {
                    (slideInHorizontally(tween(260)) { -it / 3 } + fadeIn(tween(200))) togetherWith
                        (slideOutHorizontally(tween(260)) { it } + fadeOut(tween(160)))
                }
            },
            label = "newExamStep",
        ) { step ->
            when (step) {
                // The papers step gets the whole state and routes every change back through the
                // same intent handler.
                NewExamStep.Papers -> PapersPane(state, onIntent = viewModel::onIntent)
                // Every field here is controlled: it shows the state value and only changes after
                // the view model applies the intent.
                NewExamStep.Details -> Column(
                    Modifier.fillMaxSize().padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    OutlinedTextField(
                        value = state.name,
                        onValueChange = { viewModel.onIntent(NewExamIntent.NameChanged(it)) },
                        label = { Text("Name") },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth(),
                    )
                    // Chips wrap onto new lines when they don't fit the width, with 8 dp gaps.
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Selection compares the type key, not the label, so labels can change
                        // without affecting the stored type.
                        EXAM_TYPES.forEach { (key, label) ->
                            TypeChip(label, state.type == key) { viewModel.onIntent(NewExamIntent.TypeChanged(key)) }
                        }
                    }
                    OutlinedTextField(
                        value = state.weight,
                        onValueChange = { viewModel.onIntent(NewExamIntent.WeightChanged(it)) },
                        label = { Text("Weight") },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth(),
                    )
                    // Both date fields take weight 1f and split the row evenly.
                    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        OutlinedTextField(
                            value = state.starts,
                            onValueChange = { viewModel.onIntent(NewExamIntent.StartsChanged(it)) },
                            label = { Text("Starts") },
                            singleLine = true,
                            modifier = Modifier.weight(1f),
                        )
                        OutlinedTextField(
                            value = state.ends,
                            onValueChange = { viewModel.onIntent(NewExamIntent.EndsChanged(it)) },
                            label = { Text("Ends") },
                            singleLine = true,
                            modifier = Modifier.weight(1f),
                        )
                    }
                }
            }
        }
    }
}

/**
 * The compact and expanded previews differ only in width (400 vs 1000 dp), so the pane is checked
 * at both breakpoints.
 */
@Preview(widthDp = 400, heightDp = 560)
@Composable
private fun PapersPaneCompactPreview() =
    AppTheme(darkTheme = false) { Surface(color = MaterialTheme.colorScheme.background) { PapersPane(previewPapers(3), onIntent = {}) } }

@Preview(widthDp = 1000, heightDp = 620)
@Composable
private fun PapersPaneExpandedPreview() =
    AppTheme(darkTheme = false) { Surface(color = MaterialTheme.colorScheme.background) { PapersPane(previewPapers(3), onIntent = {}) } }

@Preview(widthDp = 1000, heightDp = 620)
@Composable
private fun PapersPaneExpandedDarkPreview() =
    AppTheme(darkTheme = true) { Surface(color = MaterialTheme.colorScheme.background) { PapersPane(previewPapers(3), onIntent = {}) } }

@Preview(widthDp = 340, heightDp = 400)
@Composable
private fun ClassPickerPanelPreview() =
    AppTheme(darkTheme = false) { ClassPickerPanel(sampleClasses, emptySet(), {}, {}) }

// ── Re-sit (supplementary) ──────────────────────────────────────────

private fun previewResit(): NewExamState = NewExamState(
    loading = false,
    name = "Compartment Exam \u2014 Aug 2026",
    type = "SUPPLEMENTARY",
    resitSourceExamId = 7,
    resitMethod = "CAP_AT_PASS",
    exams = listOf(
        Exam(id = 7, name = "Annual Examination", academicYear = "2025-26", type = "ANNUAL", status = ExamStatus.PUBLISHED),
    ),
)

/**
 * The source exam id 7 matches the single entry in exams, so the section can resolve it by id.
 */
@Preview(widthDp = 420, heightDp = 520)
@Composable
private fun ResitSectionPreview() =
    AppTheme(darkTheme = false) { ResitSection(previewResit(), onIntent = {}) }

@Preview(widthDp = 420, heightDp = 520)
@Composable
private fun ResitSectionDarkPreview() =
    AppTheme(darkTheme = true) { ResitSection(previewResit(), onIntent = {}) }

/**
 * Starts from a default state with eligibility still loading.
 */
@Preview(widthDp = 420, heightDp = 420)
@Composable
private fun ResitSectionNothingToResitPreview() =
    AppTheme(darkTheme = false) { ResitSection(NewExamState(eligibility = Eligibility.Loading), onIntent = {}) }
