/*
 * Builds the two-step Compose screen for creating an exam: a details form first, then a step for
 * choosing classes and papers. NewExamScreen reads NewExamViewModel's state and one-shot effects.
 * Every user action becomes a NewExamIntent sent to viewModel.onIntent, and the screen only reads
 * state back, so checks such as canContinue, canCreate and isValid are decided by the state and
 * not here. examContent picks the layout from state.step: a scrolling column for Details, or a
 * two-pane layout sized by width, with the class picker beside the papers pane. The papers pane
 * lays subjects out in one to three columns and offers a per-class totals section where selected
 * classes can override the shared marks.
 */
package online.renlenex.app.feature.exams

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckBox
import androidx.compose.material.icons.outlined.CheckBoxOutlineBlank
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.ExpandLess
import androidx.compose.material.icons.outlined.ExpandMore
import androidx.compose.material.icons.outlined.Tune
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import online.renlenex.app.core.navigation.effectiveWidth
import online.renlenex.app.domain.model.Exam
import online.renlenex.app.domain.model.ExamStatus
import online.renlenex.app.domain.model.ReplacementRule
import online.renlenex.app.domain.model.SchoolClass
import online.renlenex.app.domain.model.Subject
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppDropdownField
import online.renlenex.app.ui.component.AppLoadingBlock
import online.renlenex.app.ui.component.AppTextField
import online.renlenex.app.ui.component.AppTopBar
import online.renlenex.app.ui.component.dismissKeyboardOnTap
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
    // Collects only while the lifecycle is at least started, and each new state value recomposes
    // the screen through this delegate.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val scheme = MaterialTheme.colorScheme

    // Keyed on Unit, so the collector starts once when the screen enters composition and is
    // cancelled when it leaves. Effects other than Created are ignored here.
    LaunchedEffect(Unit) {
        viewModel.effects.collect { effect ->
            if (effect is NewExamEffect.Created) onCreated(effect.examId)
        }
    }

    // The Scaffold's innerPadding is passed down to examContent, which applies it to its container
    // so the content sits below the top bar.
    Scaffold(
        topBar = { NewExamTopBar(state, onBack, viewModel) },
    ) { innerPadding ->
        NewExamContent(state, viewModel, scheme, innerPadding)
    }
}

// Title bar of the two steps; on the classes step back returns to the details first.
@Composable
private fun NewExamTopBar(state: NewExamState, onBack: () -> Unit, viewModel: NewExamViewModel) =
    AppTopBar(
        title = "New exam",
        onBack = if (state.step == NewExamStep.Classes) ({ viewModel.onIntent(NewExamIntent.Back) }) else onBack,
        subtitle = if (state.step == NewExamStep.Details) "Step 1 of 2 · details" else "Step 2 of 2 · classes and papers",
    )

/**
 * Wraps the state in rememberUpdatedState, so the helpers below get one State holder whose value
 * is always the latest state. They read it through currentState instead of taking a snapshot copy.
 */
@Composable
private fun NewExamContent(state: NewExamState, viewModel: NewExamViewModel, scheme: ColorScheme, padding: PaddingValues) =
    examContent(rememberUpdatedState(state), viewModel, scheme, padding)

/**
 * Reading value inside a composable makes that composable observe the holder, so each helper
 * recomposes when the state changes.
 */
private fun currentState(state: State<NewExamState>): NewExamState = state.value

/**
 * Class selection panel: a heading, the class picker card and a note on how subjects are
 * assigned to classes.
 */
@Composable
fun ColumnScope.ClassPickerPanel(
    state: NewExamState,
    onIntent: (NewExamIntent) -> Unit,
) {
    // Looked up once so the hint text below can use the muted onSurfaceVariant colour.
    val scheme = MaterialTheme.colorScheme

    Text("Which classes sit this exam?", style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.SemiBold)

    // The picker itself lives inside the card. Selection changes travel through onIntent to the
    // view model, and this panel only renders what the state says.
    Card {
        ClassPickerCardContent(state, scheme, onIntent)
    }

    // A fixed explanatory note. Nothing here filters subjects per class; that rule is only
    // described to the user.
    Text(
        text = "Each class gets only the subjects it is taught — set that under Setup → Subjects by class. A class that takes an extra subject can be adjusted afterwards.",
        style = MaterialTheme.typography.bodySmall,
        color = scheme.onSurfaceVariant,
    )
}

/**
 * Minimum width of one paper column. paperColumnsFor divides the effective width by this, so for
 * example 800dp gives 2 columns and 1200dp gives 3.
 */
private val PAPER_COLUMN_MIN_WIDTH = 380.dp
/**
 * Shared by the header captions, the mark fields and the dash placeholders, so the "Out of" and
 * "Pass" columns line up in every row.
 */
private val MARK_FIELD_WIDTH = 72.dp
/**
 * Matches PaperRow's 20dp checkbox plus its 10dp spacer, so the header's "Subject" caption starts
 * directly above the subject names.
 */
private val CHECKBOX_GUTTER = 30.dp

// The papers pane: a heading, the scheme line, a card of papers, a summary,
// the per-class totals and the create button.
@Composable
fun ColumnScope.PapersPane(
    state: NewExamState,
    onIntent: (NewExamIntent) -> Unit,
    pane: ExamPane,
) {
    // The heading comes first, then the scheme line, the papers card, the summary, the per-class
    // totals and the Create button, in that order.
    Text(
        "What is each paper marked out of?",
        style = MaterialTheme.typography.labelLarge,
        fontWeight = FontWeight.SemiBold,
    )
    // Renders from the same state and sends its choice through onIntent.
    SchemeLine(state, onIntent)

    // The card holds a loading block, an empty note or the paper grid, depending on subjects and
    // isLoading.
    Card {
        papersCardContent(state, onIntent)
    }

    // The summary only shows once at least one subject exists.
    if (state.subjects.isNotEmpty()) {
        // True if any ticked paper fails its own validity check. An empty paper list gives false,
        // so the when below tests emptiness first.
        val broken = state.papers.any { !it.isValid }
        // Priority is: no papers, then any invalid paper, then the totals line. For example, two
        // valid papers give "2 paper(s) · … marks in total", using totalMarks formatted by
        // trimNumber.
        val summary = when {
            state.papers.isEmpty() ->
                "Tick at least one subject."
            broken ->
                "Every paper needs a total above zero and a pass mark inside it."
            else ->
                "${state.papers.size} paper(s) · ${state.totalMarks.trimNumber()} marks in total"
        }
        Text(
            summary,
            style = MaterialTheme.typography.bodySmall,
            color = when {
                // Uses the same two conditions as the message above, so both warning texts are
                // drawn in the error colour and only the totals line is muted.
                broken || state.papers.isEmpty() -> MaterialTheme.colorScheme.error
                else -> MaterialTheme.colorScheme.onSurfaceVariant
            },
        )
    }

    // Totals per class; opened by default on the expanded pane.
    PerClassTotals(state, onIntent, openByDefault = pane == ExamPane.Expanded)

    // Enabled only when the state allows creation and no save is running. While saving is true the
    // button shows its loading look and cannot be pressed, so it cannot send Create a second time.
    AppButton(
        "Create exam",
        onClick = { onIntent(NewExamIntent.Create) },
        enabled = state.canCreate && !state.saving,
        loading = state.saving,
        fullWidth = pane == ExamPane.Compact,
        modifier = if (pane == ExamPane.Compact) Modifier
                   else Modifier.widthIn(min = 220.dp),
    )
}

/**
 * Wraps the grid in BoxWithConstraints so paperGridContent can read maxWidth and choose its column
 * count.
 */
@Composable
private fun PaperGrid(
    state: NewExamState,
    onIntent: (NewExamIntent) -> Unit,
) {
    BoxWithConstraints {
        paperGridContent(state, onIntent)
    }
}

// Paper columns that fit the width, at most one per subject and never more than three.
fun paperColumnsFor(
    width: Dp,
    fontScale: Float,
    subjects: Int,
): Int {
    // Dp divided by Dp yields a Float, and toInt truncates it. Capping by the subject count comes
    // before coerceIn(1, 3), so zero subjects or a narrow width still yields 1. Example: an
    // effective width of 1000dp gives 1000/380 = 2.63, then 2; with only one subject the result
    // becomes 1.
    return (effectiveWidth(width, fontScale) / PAPER_COLUMN_MIN_WIDTH)
        .toInt()
        .coerceAtMost(subjects)
        .coerceIn(1, 3)
}

/**
 * Mirrors PaperRow's horizontal layout (gutter, weighted name, 8dp, mark width, 6dp, mark width)
 * so the captions sit over the fields.
 */
@Composable
private fun PaperHeaderRow() {
    // Every caption in the header uses this muted colour.
    val dim = MaterialTheme.colorScheme.onSurfaceVariant
    Row(verticalAlignment = Alignment.CenterVertically) {
        Spacer(Modifier.width(CHECKBOX_GUTTER))
        Text(
            "Subject",
            style = MaterialTheme.typography.labelSmall,
            color = dim,
            modifier = Modifier.weight(1f),
        )
        Spacer(Modifier.size(8.dp))
        MarkCaption("Out of")
        Spacer(Modifier.size(6.dp))
        MarkCaption("Pass")
    }
}

/**
 * Fixed to MARK_FIELD_WIDTH and centred, so each caption centres over its field or placeholder.
 */
@Composable
private fun MarkCaption(text: String) =
    Text(
        text,
        style = MaterialTheme.typography.labelSmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        textAlign = TextAlign.Center,
        modifier = Modifier.width(MARK_FIELD_WIDTH),
    )

// One subject row: a checkbox toggling the paper, the subject name and, when the
// paper is selected, fields for its maximum and pass marks.
@Composable
private fun PaperRow(
    subject: Subject,
    paper: PaperDraft?,
    onIntent: (NewExamIntent) -> Unit,
) {
    // A non-null paper means the subject is ticked. That presence alone drives the icon, the tint
    // and whether the mark fields are shown.
    val scheme = MaterialTheme.colorScheme
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 56.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Only the icon is clickable, not the whole row. Each tap sends PaperToggled with the
        // subject id, and the view model decides whether to add or remove the paper.
        Icon(
            imageVector = if (paper != null) Icons.Outlined.CheckBox else Icons.Outlined.CheckBoxOutlineBlank,
            contentDescription = null,
            tint = if (paper != null) scheme.primary else scheme.onSurfaceVariant,
            modifier = Modifier
                .size(20.dp)
                .clickable { onIntent(NewExamIntent.PaperToggled(subject.id)) },
        )
        Spacer(Modifier.size(10.dp))
        Text(
            text = subject.name,
            style = MaterialTheme.typography.bodyMedium,
            modifier = Modifier.weight(1f),
        )
        Spacer(Modifier.size(8.dp))
        // The text fields keep the raw strings paper.max and paper.pass. Each keystroke is sent as
        // MaxChanged or PassChanged keyed by subject id, and the field problems come back from the
        // state as externalError.
        if (paper != null) {
            AppTextField(
                value = paper.max,
                onValueChange = { onIntent(NewExamIntent.MaxChanged(subject.id, it)) },
                modifier = Modifier.width(MARK_FIELD_WIDTH),
                externalError = paper.maxProblem,
                keyboardType = KeyboardType.Number,
            )
            Spacer(Modifier.size(6.dp))
            AppTextField(
                value = paper.pass,
                onValueChange = { onIntent(NewExamIntent.PassChanged(subject.id, it)) },
                modifier = Modifier.width(MARK_FIELD_WIDTH),
                externalError = paper.passProblem,
                keyboardType = KeyboardType.Number,
            )
        } else {
            // Two dashes the same width as the fields keep unticked rows aligned with the header
            // and with the ticked rows.
            MarkPlaceholder()
            Spacer(Modifier.size(6.dp))
            MarkPlaceholder()
        }
    }
}

@Composable
private fun MarkPlaceholder() {
    Text(
        text = "—",
        style = MaterialTheme.typography.bodyMedium,
        color = MaterialTheme.colorScheme.outline,
        textAlign = TextAlign.Center,
        modifier = Modifier.width(MARK_FIELD_WIDTH),
    )
}

// Per-class totals section: a banner summarising how many selected classes have their own
// totals, which toggles the list of per-class overrides below it.
@Composable
private fun ColumnScope.PerClassTotals(
    state: NewExamState,
    onIntent: (NewExamIntent) -> Unit,
    /** Show the overrides section even when it has not been toggled open. */
    openByDefault: Boolean = false,
) {
    // A short alias for the colour scheme; the banner and the note below both use it.
    val c = MaterialTheme.colorScheme
    // Keeps the order of state.classes, not the order in which classes were selected. Ids in
    // selectedClassIds with no matching class are dropped.
    val selected = state.classes.filter { it.id in state.selectedClassIds }
    // With no selected class or no ticked paper, the whole section is left out, banner included.
    if (selected.isEmpty() || state.papers.isEmpty()) return

    // Banner: are any classes off the default?
    val anyOverride = state.overriddenCount > 0
    // The banner uses the primary container when at least one class has its own totals, and the
    // secondary container otherwise.
    val bg = if (anyOverride) c.primaryContainer else c.secondaryContainer
    val fg = if (anyOverride) c.onPrimaryContainer else c.onSecondaryContainer

    // The whole banner is one click target that sends OverridesToggled. The clip comes before the
    // background and the click, so both follow the rounded shape.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(bg)
            .clickable { onIntent(NewExamIntent.OverridesToggled) }
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Outlined.Tune, null, Modifier.size(20.dp), tint = fg)
        Spacer(Modifier.size(12.dp))
        Column(Modifier.weight(1f)) {
            Text(
                "Is any class marked out of different totals?",
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.SemiBold,
                color = fg,
            )
            Text(
                text = if (anyOverride)
                    "${state.overriddenCount} of ${selected.size} class(es) have their own totals"
                else
                    "All ${selected.size} class(es) marked out of the totals above — tap to change",
                style = MaterialTheme.typography.bodySmall,
                color = fg,
            )
        }
        Spacer(Modifier.size(8.dp))
        // Shows the expanded arrow whenever the list below is visible, whether it was toggled open
        // or opened by default.
        Icon(
            if (state.showOverrides || openByDefault) Icons.Outlined.ExpandLess else Icons.Outlined.ExpandMore,
            null, Modifier.size(20.dp), tint = fg,
        )
    }

    // On the expanded pane openByDefault is true, so the cards always show. There a banner tap
    // only flips showOverrides, and that only changes whether the note below appears.
    if (!state.showOverrides && !openByDefault) return

    // One card per selected class: the shared totals, or its own.
    AdaptiveCards(selected, minCardWidth = 320.dp, maxColumns = 3, card = classTotalsContent(state, onIntent))
    // Keyed on showOverrides alone, so a list that is open only by default shows no note.
    if (state.showOverrides) {
        Text(
            "Totals can also be changed per class after the exam is created — the class's Papers button on the exam.",
            style = MaterialTheme.typography.bodySmall,
            color = c.onSurfaceVariant,
        )
    }
}

/**
 * One card per selected class. The header shows whether the class uses the exam defaults, and the
 * mark fields appear only when the class has its own totals.
 */
@Composable
private fun ClassTotalsCard(
    state: NewExamState,
    klass: SchoolClass,
    onIntent: (NewExamIntent) -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    // Asks the state whether this class has overrides, and that answer drives both the status line
    // and the button label.
    val own = state.isOverridden(klass.id)
    Card {
        Column {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .padding(horizontal = 14.dp, vertical = 10.dp),
                ) {
                    Text(
                        klass.label, style = MaterialTheme.typography.titleSmall,
                        color = scheme.onSurface, fontWeight = FontWeight.SemiBold,
                    )
                    Text(
                        if (own) "Custom marks for this class" else "Using exam defaults",
                        style = MaterialTheme.typography.labelMedium,
                        color = scheme.onSurfaceVariant,
                    )
                }
                // Sends ClassOverrideToggled with the class id. The view model decides whether to
                // add or remove this class's own totals.
                TextButton(onClick = { onIntent(NewExamIntent.ClassOverrideToggled(klass.id)) }) {
                    Text(if (own) "Remove custom marks" else "Use custom marks")
                }
            }
            // The divider and the fields are drawn only for a class with its own totals. Otherwise
            // the card is just the header row.
            if (own) {
                HorizontalDivider(color = scheme.outlineVariant.copy(alpha = 0.4f))
                Column(Modifier.padding(horizontal = 14.dp, vertical = 8.dp)) {
                    // One row per paper this class sits, with its own total and pass mark. Edits go
                    // out keyed by both class id and subject id.
                    state.papersFor(klass.id).forEach { paper ->
                        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                            // Each row shows the paper name, then the class-specific max and pass
                            // fields, which are the same width as the shared fields above.
                            Text(paper.name, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
                            Spacer(Modifier.size(8.dp))
                            // Edits go through classMaxChanged and classPassChanged, which tag the
                            // value with both the class id and paper.subjectId.
                            AppTextField(
                                value = paper.max,
                                onValueChange = classMaxChanged(klass, paper, onIntent),
                                modifier = Modifier.width(MARK_FIELD_WIDTH),
                                keyboardType = KeyboardType.Number,
                                isError = paper.maxProblem,
                            )
                            Spacer(Modifier.size(6.dp))
                            AppTextField(
                                value = paper.pass,
                                onValueChange = classPassChanged(klass, paper, onIntent),
                                modifier = Modifier.width(MARK_FIELD_WIDTH),
                                keyboardType = KeyboardType.Number,
                                isError = paper.passProblem,
                            )
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun TypeChip(label: String, selected: Boolean, onClick: () -> Unit) {
    val scheme = MaterialTheme.colorScheme
    Text(
        text = label,
        style = MaterialTheme.typography.labelLarge,
        fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
        color = if (selected) scheme.onSecondaryContainer else scheme.onSurfaceVariant,
        modifier = Modifier
            .clip(RoundedCornerShape(999.dp))
            .background(if (selected) scheme.secondaryContainer else scheme.surfaceContainerHigh)
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 8.dp),
    )
}

/** The re-sit form: which published exam this corrects, and what its marks count as. */
@Composable
fun ResitSection(state: NewExamState, onIntent: (NewExamIntent) -> Unit) {
    // Drawn on a surface-coloured medium shape, with 12dp between the dropdown, the rule list and
    // the note.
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
            // Without any resittable exam there is nothing to pick, so an explanation replaces the
            // dropdown.
            if (state.resittableExams.isNotEmpty()) {
                // Falls back to the prompt when supplementsExamId matches no listed exam, which
                // includes the case where none has been picked yet.
                val selectedName = state.resittableExams
                    .firstOrNull { it.id == state.supplementsExamId }
                    ?.name ?: "Choose an exam"
                // Options are name-to-id pairs. The selection callback is remembered against
                // onIntent, so the same lambda is reused across recompositions and sends
                // SupplementsExamPicked with the chosen id.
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
                // One radio row per rule in ReplacementRule.all, in that order. A row is selected
                // when its rule equals state.replacementRule, and each click lambda is remembered
                // per onIntent and rule pair.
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

/**
 * A labelled radio row. The row and the radio button share the same onClick, so tapping either one
 * picks the rule.
 */
@Composable
private fun RuleOption(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    // The clip comes before clickable, so the press ripple follows the 8dp rounded corners.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .clickable(onClick = onClick)
            .padding(vertical = 6.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RadioButton(selected = selected, onClick = onClick)
        Spacer(Modifier.size(4.dp))
        Text(
            label,
            style = MaterialTheme.typography.bodyMedium,
            color = if (selected) scheme.onSurface else scheme.onSurfaceVariant,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
        )
    }
}

// ---------------------------------------------------------------------------
// Previews
// ---------------------------------------------------------------------------

fun previewNewExam(
    overrides: Map<Long, List<PaperDraft>> = emptyMap(),
    open: Boolean = false,
) = NewExamState(
    step = NewExamStep.Classes,
    name = "Half Yearly",
    selectedClassIds = setOf(1L, 2L, 10L),
    subjects = listOf(
        Subject(1L, "English"),
        Subject(2L, "Mathematics"),
        Subject(3L, "Hindi"),
    ),
    papers = listOf(
        PaperDraft(1L, "English"),
        PaperDraft(2L, "Mathematics"),
    ),
    classes = listOf(
        SchoolClass(1L, "Class 1", null, academicYear = "2026-27"),
        SchoolClass(2L, "Class 2", null, academicYear = "2026-27"),
        SchoolClass(10L, "Class 10", "B", academicYear = "2026-27"),
    ),
    overrides = overrides,
    showOverrides = open,
)

/**
 * previewNewExam is on the Classes step with three classes selected and two of the three subjects
 * ticked, so the summary and the per-class banner both render. The compact pane leaves the
 * override list closed.
 */
@Preview(widthDp = 400, heightDp = 560)
@Composable
private fun PapersPaneCompactPreview() =
    AppTheme(darkTheme = false) { Surface(color = MaterialTheme.colorScheme.background) { Column { PapersPane(previewNewExam(), onIntent = {}, pane = ExamPane.Compact) } } }

/**
 * The expanded pane passes openByDefault, so the per-class cards render even though showOverrides
 * is false in this state.
 */
@Preview(widthDp = 1000, heightDp = 620)
@Composable
private fun PapersPaneExpandedPreview() =
    AppTheme(darkTheme = false) { Surface(color = MaterialTheme.colorScheme.background) { Column { PapersPane(previewNewExam(), onIntent = {}, pane = ExamPane.Expanded) } } }

@Preview(widthDp = 1000, heightDp = 620)
@Composable
private fun PapersPaneExpandedDarkPreview() =
    AppTheme(darkTheme = true) { Surface(color = MaterialTheme.colorScheme.background) { Column { PapersPane(previewNewExam(), onIntent = {}, pane = ExamPane.Expanded) } } }

/**
 * Renders only the picker panel from the same preview state.
 */
@Preview(widthDp = 340, heightDp = 400)
@Composable
private fun ClassPickerPanelPreview() =
    AppTheme(darkTheme = false) { Column { ClassPickerPanel(previewNewExam(), onIntent = {}) } }

// ── Re-sit (supplementary) ──────────────────────────────────────────

internal fun previewResit(): NewExamState = NewExamState(
    isLoading = false,
    name = "Compartment Exam \u2014 Aug 2026",
    type = "SUPPLEMENTARY",
    supplementsExamId = 7,
    replacementRule = "CAP_AT_PASS",
    resittableExams = listOf(
        Exam(id = 7, name = "Annual Examination", academicYear = "2025-26", type = "ANNUAL", status = ExamStatus.PUBLISHED),
    ),
)

/**
 * The source exam id 7 matches the single entry in resittableExams, so the section can resolve it by id.
 */
@Preview(widthDp = 420, heightDp = 520)
@Composable
private fun ResitSectionPreview() =
    AppTheme(darkTheme = false) { ResitSection(previewResit(), onIntent = {}) }

/**
 * Same previewResit state in the dark theme. Exam 7 is in resittableExams, so the dropdown shows
 * its name.
 */
@Preview(widthDp = 420, heightDp = 520)
@Composable
private fun ResitSectionDarkPreview() =
    AppTheme(darkTheme = true) { ResitSection(previewResit(), onIntent = {}) }

/**
 * Starts from a default state: still loading, with no exam to re-sit.
 */
@Preview(widthDp = 420, heightDp = 420)
@Composable
private fun ResitSectionNothingToResitPreview() =
    AppTheme(darkTheme = false) { ResitSection(NewExamState(), onIntent = {}) }

// Card content of the new exam form: the name field, the type chips, the resit
// section or the share-of-year fields, and the dates row.
@Composable
private fun ColumnScope.NewExamCardContent(viewModel: NewExamViewModel, scheme: ColorScheme, stateHolder: State<NewExamState>) {
    // Every field in this card reads stateHolder.value directly and sends each edit as an intent,
    // so the text shown is always the view model's copy.
    AppTextField(
        value = stateHolder.value.name,
        onValueChange = { viewModel.onIntent(NewExamIntent.NameChanged(it)) },
        label = "Name",
        placeholder = "Half Yearly",
    )

    Spacer(Modifier.height(12.dp))
    Text("Type", color = scheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
    Spacer(Modifier.height(6.dp))
    // FlowRow wraps the chips onto new lines when the card is too narrow for all of them.
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // A chip is selected only when type equals its raw value. A type outside
        // TYPE_OPTIONS leaves every type chip unselected.
        TYPE_OPTIONS.forEach { option ->
            FilterChip(
                selected = stateHolder.value.type == option.raw,
                onClick = { viewModel.onIntent(NewExamIntent.TypeChanged(option.raw)) },
                label = { Text(option.label) },
            )
        }
        // A resit is one of the resit types: this chip turns the type into a supplementary exam, or
        // back to the default unit test. The click reads the current state, so each tap flips
        // whatever value is shown.
        FilterChip(
            selected = stateHolder.value.isResit,
            onClick = { viewModel.onIntent(NewExamIntent.TypeChanged(if (stateHolder.value.isResit) "UNIT_TEST" else "SUPPLEMENTARY")) },
            label = { Text("Resit") },
        )
    }

    // ── Resit ───────────────────────────────────────────────────────
    if (stateHolder.value.isResit) {
        Spacer(Modifier.height(12.dp))
        // Passes the view model's onIntent by reference, so resit choices reach the same handler
        // as every other field.
        ResitSection(state = stateHolder.value, onIntent = viewModel::onIntent)
    } else {
        // ── Share of the year ───────────────────────────────────────
        Spacer(Modifier.height(12.dp))
        // Shown only for non-resit types. Weight is kept as the raw typed string in weightPercent.
        Text(
            "Share of the year",
            color = scheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelMedium,
        )
        Spacer(Modifier.height(6.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Sends WeightChanged on each keystroke. The numeric keyboard is a hint only and does
            // not stop other characters.
            AppTextField(
                value = stateHolder.value.weightPercent,
                onValueChange = { viewModel.onIntent(NewExamIntent.WeightChanged(it)) },
                modifier = Modifier.weight(1f),
                placeholder = "30",
                keyboardType = KeyboardType.Number,
            )
            Spacer(Modifier.size(6.dp))
            Text("%", color = scheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
        }
        Spacer(Modifier.height(4.dp))
        // States the rule for a blank weight. Nothing here applies that rule.
        Text(
            "Leave blank and every exam counts the same.",
            color = scheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }

    // ── Dates (optional) ────────────────────────────────────────────
    Spacer(Modifier.height(12.dp))
    Text("Dates — optional", color = scheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
    Spacer(Modifier.height(6.dp))
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The start and end dates are plain text; this screen does no date parsing or range check,
        // and the placeholders only show the expected form.
        AppTextField(
            value = stateHolder.value.startsOn,
            onValueChange = { viewModel.onIntent(NewExamIntent.StartsChanged(it)) },
            modifier = Modifier.weight(1f),
            placeholder = "2026-09-18",
        )
        Spacer(Modifier.size(8.dp))
        Text("→", color = scheme.onSurfaceVariant)
        Spacer(Modifier.size(8.dp))
        AppTextField(
            value = stateHolder.value.endsOn,
            onValueChange = { viewModel.onIntent(NewExamIntent.EndsChanged(it)) },
            modifier = Modifier.weight(1f),
            placeholder = "2026-09-27",
        )
    }
}

/**
 * The raw values are what goes into type and what the chips compare against. Labels are only
 * displayed, and the list order is the chip order.
 */
private val TYPE_OPTIONS = EXAM_TYPES.map { (raw, label) -> ExamTypeOption(raw, label) }

/**
 * Pairs a raw type value with the label shown on its chip.
 */
private data class ExamTypeOption(val raw: String, val label: String)

// Scaffold body of the exam creation screen and the panes of its class and paper step.
@Composable
private fun classPickerContent(
    viewModel: NewExamViewModel,
    state: State<NewExamState>,
    scope: ColumnScope,
) {
    /**
     * with(scope) supplies the ColumnScope receiver that ClassPickerPanel needs as an extension,
     * and the panel gets the latest state from the holder.
     */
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
    // The error message, when present, sits above the papers pane, so a failed Create is shown
    // next to the button that caused it.
    with(scope) {
        currentState(state).errorMessage?.let { message ->
            Text(message, color = scheme.error, style = MaterialTheme.typography.bodyMedium)
        }
        // Reads the holder again for the pane, and passes the pane so the button width and the
        // default-open totals follow the layout.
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
    // with(scope) gives access to maxWidth, which examPaneFor maps to the pane used for the Create
    // button and the per-class totals.
    with(scope) {
        val pane = examPaneFor(maxWidth)
        // Stacked, the class picker comes first; the Details step never reaches this layout.
        ExamTwoPane(
            modifier = Modifier.fillMaxSize(),
            sideFirstWhenStacked = true,
            side = { classPickerContent(viewModel, state, this) },
            main = { papersContent(viewModel, pane, state, scheme, this) },
        )
    }
}

/**
 * Chooses the layout for the current step. Both branches share the container, which fills the
 * screen, applies the Scaffold padding and dismisses the keyboard on taps outside fields.
 */
@Composable
private fun examContent(
    state: State<NewExamState>,
    viewModel: NewExamViewModel,
    scheme: ColorScheme,
    padding: PaddingValues,
) {
    // The padding comes before dismissKeyboardOnTap, so the tap area covers the padded content and
    // not the region under the top bar.
    val container = Modifier
        .fillMaxSize()
        .padding(padding)
        .dismissKeyboardOnTap()
    // Only the Details step scrolls as one column. Any other step goes to the two-pane layout.
    if (currentState(state).step == NewExamStep.Details) {
        // Details step: the exam details card, then the button that moves on to choosing classes.
        Column(
            modifier = container
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // A small top gap, since the 12dp spacing applies only between children and not above
            // the first one.
            Spacer(Modifier.height(4.dp))
            // The same error message as on the papers step, shown here above the details card.
            currentState(state).errorMessage?.let { message ->
                Text(message, color = scheme.error, style = MaterialTheme.typography.bodyMedium)
            }
            // The card gets the State holder rather than a snapshot, so its fields and chips read
            // the latest value.
            Card { NewExamCardContent(viewModel, scheme, state) }
            // Enabled only when the state reports canContinue. Continue moves to the Classes step,
            // and the top bar's back then sends Back instead of leaving the screen.
            AppButton(
                text = "Next: choose classes",
                onClick = { viewModel.onIntent(NewExamIntent.Continue) },
                enabled = currentState(state).canContinue,
            )
            // Extra space at the bottom so the button is not pinned to the screen edge when
            // scrolled.
            Spacer(Modifier.height(24.dp))
        }
    } else {
        // Class and paper step: two-pane layout sized by the available width.
        BoxWithConstraints(container) {
            // BoxWithConstraints gives twoPaneContent the maxWidth it needs to pick a pane.
            twoPaneContent(viewModel, state, scheme, this)
        }
    }
}

/**
 * Three cases: no subjects while loading shows a loading block, no subjects after loading shows a
 * note, and any subjects show the grid.
 */
@Composable
private fun ColumnScope.papersCardContent(
    state: NewExamState,
    onIntent: (NewExamIntent) -> Unit,
) {
    // When subjects exist the grid is shown even if isLoading is still true.
    if (state.subjects.isEmpty()) {
        if (state.isLoading) AppLoadingBlock() else {
            EmptyNote("Add subjects first — Exams → Setup → Subjects.")
        }
    } else {
        // The grid measures its own width, so the column count can change with the window size and
        // the font scale.
        PaperGrid(state, onIntent)
    }
}

/**
 * Per-subject papers as one table: a header row, then one row per subject. The rows pack
 * into side-by-side groups (header repeated) when the width allows more than one column.
 */
@Composable
private fun BoxWithConstraintsScope.paperGridContent(
    state: NewExamState,
    onIntent: (NewExamIntent) -> Unit,
) {
    // Font scale is included so that larger text reduces the column count. For example, 4 subjects
    // at a width that fits 3 columns give 3 columns.
    val columns = paperColumnsFor(maxWidth, LocalDensity.current.fontScale, state.subjects.size)
    Row(
        modifier = Modifier.fillMaxWidth(),
    ) {
        // inColumns splits the subjects into one group per column. Groups after the first get a
        // 24dp gap, and every group takes an equal weighted share of the width.
        state.subjects.inColumns(columns).forEachIndexed { i, group ->
            if (i > 0) Spacer(Modifier.width(24.dp))
            Column(Modifier.weight(1f)) {
                // Each group repeats the header, so every column has its own "Out of" and "Pass"
                // captions.
                PaperHeaderRow()
                group.forEach { subject ->
                    Rule()
                    // A subject's paper is the first PaperDraft with the same subjectId. No match
                    // gives null, and the row is drawn unticked with dashes.
                    PaperRow(subject, state.papers.firstOrNull { it.subjectId == subject.id }, onIntent)
                }
            }
        }
    }
}

private fun schemePickedIntent(onIntent: (NewExamIntent) -> Unit, id: Long) {
    onIntent(NewExamIntent.SchemePicked(id))
}

private fun maxChangedIntent(onIntent: (NewExamIntent) -> Unit, subject: Subject, value: String) {
    onIntent(NewExamIntent.MaxChanged(subject.id, value))
}

// This file shows one part of the exam screen's top-level functions: small handlers that
// forward text edits as intents, and the composable content used by the per-class totals.
// Members used here, declared elsewhere in the file:
// private fun ClassTotalsCard(state: NewExamState, klass: SchoolClass, onIntent: (NewExamIntent) -> Unit)

// PaperRow: forwards an edit of a subject's pass marks.
private fun passMarksChanged(
    subject: Subject,
    onIntent: (NewExamIntent) -> Unit,
): (String) -> Unit = { onIntent(NewExamIntent.PassChanged(subject.id, it)) }

// PerClassTotals: content shown for each class.
private fun classTotalsContent(
    state: NewExamState,
    onIntent: (NewExamIntent) -> Unit,
): @Composable (SchoolClass) -> Unit = { klass -> ClassTotalsCard(state, klass, onIntent) }

// ClassTotalsCard: label of the button that switches a paper between the shared total
// and a class-specific one.
@Composable
private fun RowScope.OwnershipToggleLabel(own: Boolean) {
    Text(
        if (own) "Use shared" else "Different",
        style = MaterialTheme.typography.labelMedium,
    )
}

// ClassTotalsCard: forwards an edit of a class's maximum marks for a paper.
private fun classMaxChanged(
    klass: SchoolClass,
    paper: PaperDraft,
    onIntent: (NewExamIntent) -> Unit,
): (String) -> Unit = { onIntent(NewExamIntent.ClassMaxChanged(klass.id, paper.subjectId, it)) }

// ClassTotalsCard: forwards an edit of a class's pass marks for a paper.
private fun classPassChanged(
    klass: SchoolClass,
    paper: PaperDraft,
    onIntent: (NewExamIntent) -> Unit,
): (String) -> Unit = { onIntent(NewExamIntent.ClassPassChanged(klass.id, paper.subjectId, it)) }

// This file shows the last part of the exam screen's top-level functions. It holds the small
// wrappers that re-run the previews and the rule option with their arguments fixed.
// Members used here, declared in other parts:
// @Composable private fun RuleOption(label: String, selected: Boolean, onClick: () -> Unit)
// @Composable private fun PapersPaneCompactPreview()
// @Composable private fun PapersPaneExpandedPreview()
// @Composable private fun PapersPaneExpandedDarkPreview()
// @Composable private fun ClassPickerPanelPreview()
// @Composable private fun ResitSectionPreview()
// @Composable private fun ResitSectionDarkPreview()
// @Composable private fun ResitSectionNothingToResitPreview()

@Composable
private fun RuleOptionLambda1(label: String, selected: Boolean, onClick: () -> Unit) = online.renlenex.app.feature.exams.RuleOption(label = label, selected = selected, onClick = onClick)

@Composable
private fun PapersPaneCompactPreviewLambda0() = online.renlenex.app.feature.exams.PapersPaneCompactPreview()

@Composable
private fun PapersPaneExpandedPreviewLambda0() = online.renlenex.app.feature.exams.PapersPaneExpandedPreview()

@Composable
private fun PapersPaneExpandedDarkPreviewLambda0() = online.renlenex.app.feature.exams.PapersPaneExpandedDarkPreview()

@Composable
private fun ClassPickerPanelPreviewLambda0() = online.renlenex.app.feature.exams.ClassPickerPanelPreview()

@Composable
private fun ResitSectionPreviewLambda0() = online.renlenex.app.feature.exams.ResitSectionPreview()

@Composable
private fun ResitSectionDarkPreviewLambda0() = online.renlenex.app.feature.exams.ResitSectionDarkPreview()

@Composable
private fun ResitSectionNothingToResitPreviewLambda0() = online.renlenex.app.feature.exams.ResitSectionNothingToResitPreview()
