package online.renlenex.app.feature.exams

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import org.koin.compose.viewmodel.koinViewModel

/** Exam types as key → label pairs. */
val EXAM_TYPES = listOf(
    "UNIT_TEST" to "Unit test",
    "TERM" to "Term",
    "HALF_YEARLY" to "Half yearly",
    "ANNUAL" to "Annual",
    "PRE_BOARD" to "Pre-board",
    "SUPPLEMENTARY" to "Supplementary",
    "IMPROVEMENT" to "Improvement",
    "OTHER" to "Other",
)

/**
 * Setup screen for a new exam. Collects the view model's effects and reports a created exam
 * through [onCreated].
 */
@Composable
fun NewExamScreen(
    onBack: () -> Unit,
    onCreated: (examId: Long) -> Unit,
    viewModel: NewExamViewModel = koinViewModel(),
) {
    // Collection pauses while the lifecycle is below STARTED, so state updates are not rendered in
    // the background.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val scheme = MaterialTheme.colorScheme

    // Keyed on Unit, so collection starts once when the screen enters composition and is not
    // restarted by recompositions; it is cancelled when the screen leaves composition. The
    // onCreated from that first composition is the one used.
    LaunchedEffect(Unit) {
        // Only Created effects are acted on here; any other effect type is consumed and ignored.
        viewModel.effects.collect { effect ->
            if (effect is NewExamEffect.Created) onCreated(effect.examId)
        }
    }

    Scaffold(
        topBar = { NewExamTopBar(state, onBack, viewModel) },
    ) { innerPadding ->
        NewExamContent(state, viewModel, scheme, innerPadding)
    }
}

/**
 * Class selection panel: a heading, the class picker card and a note on how subjects are
 * assigned to classes.
 */
@Composable
fun ColumnScope.ClassPickerPanel(
    state: NewExamState,
    onIntent: (NewExamIntent) -> Unit,
) {
    val scheme = MaterialTheme.colorScheme

    Text("Which classes sit this exam?", style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.SemiBold)

    Card {
        ClassPickerCardContent(state, scheme, onIntent)
    }

    Text(
        text = "Each class gets only the subjects it is taught — set that under Setup → Subjects by class. A class that takes an extra subject can be adjusted afterwards.",
        style = MaterialTheme.typography.bodySmall,
        color = scheme.onSurfaceVariant,
    )
}

private val PAPER_COLUMN_MIN_WIDTH = 380.dp
private val MARK_FIELD_WIDTH = 72.dp
private val CHECKBOX_GUTTER = 30.dp
