package online.renlenex.app.feature.exams

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf
import online.renlenex.app.domain.model.SchoolClass
import online.renlenex.app.domain.model.Subject

private val MARK_BOX: Dp = 64.dp

/**
 * In add-classes mode the ViewModel is keyed by exam id, so each target exam gets its own instance
 * with its own parameters. Create mode passes a null key and keeps Koin's default instance.
 */
@Composable
fun CreateExamScreen(
    onBack: () -> Unit,
    onCreated: (examId: Long) -> Unit,
    onGradeScales: () -> Unit,
    addToExamId: Long? = null,
    viewModel: CreateExamViewModel =
        koinViewModel(key = addToExamId?.let { "add-classes-$it" }) { parametersOf(addToExamId) },
) {
    val state by viewModel.state.collectAsStateWithLifecycle()

    LaunchedEffect(Unit) {
        viewModel.effects.collect { effect ->
            when (effect) {
                is CreateExamEffect.ExamCreated -> onCreated(effect.examId)
            }
        }
    }

    BoxWithConstraints(Modifier.fillMaxSize()) {
        val c = LocalDimensions.current
        // Add-classes mode always takes the two-pane layout, whatever the width. The single-column
        // branch is reached only when creating an exam on a narrow screen.
        val twoPane = maxWidth >= c.expandedMinWidth || state.isAddToExam
        val hPad = if (twoPane) 32.dp else 16.dp

        Column(Modifier.fillMaxSize()) {
            // Top bar: back + title.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 4.dp, vertical = 2.dp),
            ) {
                IconButton(onClick = onBack) {
                    Icon(LIcons.ArrowBack, Strings.BtnBack, tint = c.ink)
                }
                Spacer(Modifier.width(4.dp))
                Text(
                    if (state.isAddToExam) "Add classes" else "Create exam",
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Bold,
                    color = c.ink,
                )
            }

            when {
                // Loading is checked before the error, so a stale error stays hidden while a
                // reload runs.
                state.loading -> CenterLoader()
                state.error != null -> ErrorState(state.error!!, onRetry = viewModel::load)
                twoPane -> Row(
                    Modifier
                        .fillMaxSize()
                        .padding(horizontal = hPad, vertical = 20.dp),
                    horizontalArrangement = Arrangement.spacedBy(20.dp),
                ) {
                    // Add-classes mode widens the left column to 0.7 because the right column
                    // drops the preview. Create mode gives the preview the larger share, 0.58.
                    Column(
                        Modifier
                            .weight(if (state.isAddToExam) 0.7f else 0.42f)
                            .fillMaxHeight(),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        // weight(1f) stretches the card to the remaining column height. This only
                        // works because this column is not scrollable.
                        FlowCard(state, viewModel::onIntent, onGradeScales, Modifier.weight(1f))
                    }
                    Column(
                        Modifier
                            .weight(if (state.isAddToExam) 0.3f else 0.58f)
                            .fillMaxHeight(),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        PreviewConfigCard(state, viewModel::onIntent, showPreview = !state.isAddToExam, modifier = Modifier.weight(1f))
                        if (!state.isAddToExam) PreviewDoneCard(state, viewModel::onIntent)
                    }
                }
                else -> Column(
                    Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = hPad, vertical = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(14.dp),
                ) {
                    // No weight here, because the column is inside verticalScroll, whose height is
                    // unbounded.
                    FlowCard(state, viewModel::onIntent, onGradeScales)
                    PreviewConfigCard(state, viewModel::onIntent, showPreview = !state.isAddToExam)
                    if (!state.isAddToExam) PreviewDoneCard(state, viewModel::onIntent)
                }
            }
        }
        // Create / add-classes bar anchored to the bottom of the page.
        if (!state.loading && state.error == null) {
            // This is drawn after the content column, so it paints over the bottom of it.
            CreateExamDock(
                state = state,
                modifier = Modifier.align(Alignment.BottomStart),
                onCreate = if (state.isAddToExam) viewModel::addClassesToExam else viewModel::createExam,
            )
        }
    }

    // This sits outside the constraints box, so the dialog does not depend on the layout branch
    // chosen above.
    if (state.overrideOpen) {
        OverrideDialog(state, viewModel::onIntent)
    }
}

/**
 * The preview spans both subject sets. Classes 1–5 take subjects 1–3, and classes 6–10 take 1, 2
 * and 4. The optional fifth subject is disabled in subjectMarks.
 */
private val previewCreate = CreateExamState(
    loading = false,
    examName = "Half Yearly",
    classes = (1..10).map { SchoolClass(it.toLong(), "Class $it", null, "2026-27") },
    selectedClassIds = (1L..10L).toSet(),
    classSubjects = (1L..10L).associateWith { c ->
        if (c <= 5L) {
            setOf(1L, 2L, 3L)
        } else {
            // "until" excludes 9, so only classes 6, 7 and 8 add subject 5.
            setOf(1L, 2L, 4L) + (if (c in 6L until 9L) setOf(5L) else emptySet())
        }
    },
    subjects = listOf(
        Subject(1L, "English"),
        Subject(2L, "Mathematics"),
        Subject(3L, "EVS"),
        Subject(4L, "Science"),
        Subject(5L, "Sanskrit"),
    ),
    subjectMarks = mapOf(
        1L to SubjectMarksDraft(true, "80", "27"),
        2L to SubjectMarksDraft(true, "80", "27"),
        3L to SubjectMarksDraft(true, "50", "17"),
        4L to SubjectMarksDraft(true, "80", "27"),
        5L to SubjectMarksDraft(false, "80", "27"),
    ),
    classOverrides = mapOf(1L to ClassOverride("50", "17")),
    weightPct = "30",
    weightedExams = listOf("Unit Test 1" to 10.0),
    resultMode = "MARKS_GRADE",
)

/**
 * Classes 5–7 are already in exam 9, and 8–9 are newly picked. Overrides are cleared because the
 * add-classes view does not use them.
 */
private val previewAdd = previewCreate.copy(
    addToExamId = 9L,
    existingClassIds = setOf(5L, 6L, 7L),
    classes = (1..10).map { SchoolClass(it.toLong(), "$it", "A", "2026-27") },
    selectedClassIds = setOf(8L, 9L),
    classOverrides = emptyMap(),
)

@Preview(name = "Create exam / New — phone", widthDp = 390, heightDp = 844)
@Composable
private fun CreateExamPreview() = RenlenexThemePreview(darkTheme = false) {
    CreateExamScreen(
        onBack = {}, onCreated = {}, onGradeScales = {},
        viewModel = remember { previewCreateExamViewModel(previewCreate) },
    )
}

@Preview(name = "Create exam / New — tablet", widthDp = 1024, heightDp = 768)
@Composable
private fun CreateExamPreviewTablet() = RenlenexLandscapePreview(darkTheme = false) {
    CreateExamScreen(
        onBack = {}, onCreated = {}, onGradeScales = {},
        viewModel = remember { previewCreateExamViewModel(previewCreate) },
    )
}

@Preview(name = "Create exam / Add to existing — phone", widthDp = 390, heightDp = 844)
@Composable
private fun CreateExamPreviewAdd() = RenlenexThemePreview(darkTheme = false) {
    CreateExamScreen(onBack = {}, onCreated = {}, onGradeScales = {}, addToExamId = 9L, viewModel = remember { previewCreateExamViewModel(previewAdd) })
}
