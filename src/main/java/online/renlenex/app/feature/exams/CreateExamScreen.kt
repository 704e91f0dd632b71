/*
 * Builds the Compose screen that creates an exam, or adds classes to an existing exam when an exam
 * id is passed, as a two-step form: exam details and classes, then subjects and marks. The screen
 * reads one CreateExamState from the view model and sends every user action back as a
 * CreateExamIntent through a single onIntent callback, so the composables hold no form state of
 * their own. One-shot effects from the view model are collected separately, and that is how
 * navigation to a created exam is triggered. On a wide window both steps render side by side. On a
 * narrow one the state's step picks which one shows, and the bottom bar moves between them. The
 * per-class override dialog is drawn on top whenever the state flags it open, and two preview
 * states at the end show the create and add modes.
 */
package online.renlenex.app.feature.exams

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import online.renlenex.app.domain.model.SchoolClass
import online.renlenex.app.domain.model.Subject
import online.renlenex.app.feature.subjects.ClassTickGrid
import online.renlenex.app.feature.subjects.label
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.AlertDialogV2
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppDropdownField
import online.renlenex.app.ui.component.AppFormSection
import online.renlenex.app.ui.component.AppFormSkeleton
import online.renlenex.app.ui.component.AppMarkBox
import online.renlenex.app.ui.component.AppPageTopBar
import online.renlenex.app.ui.component.AppTextField
import online.renlenex.app.ui.component.AppTick
import online.renlenex.app.ui.component.TextButtonV2
import online.renlenex.app.ui.component.dismissKeyboardOnTap
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

/**
 * Shared width of each mark box and of the MAX and PASS column headers above them, so the headers
 * line up with the boxes in every row.
 */
private val MARK_BOX: Dp = 64.dp

/**
 * Entry point for both modes. The view model key is built from addToExamId, so each exam being
 * extended gets its own view model instance, while the plain create flow uses a null key.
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
    // The dispatcher is rebuilt only when the view model instance changes, so children receive the
    // same onIntent object across recompositions.
    val onIntent = remember(viewModel) { CreateExamIntentDispatcher(viewModel) }

    // Keyed on Unit, so effect collection starts once when the screen enters composition and stops
    // when it leaves. The collector is handed onCreated to report the id of a created exam.
    LaunchedEffect(Unit) { viewModel.effects.collect(CreateExamEffectCollector(onCreated)) }

    // Both steps sit side by side once the window is wide enough for two panes.
    BoxWithConstraints(Modifier.fillMaxSize()) {
        CreateExamContent(state, onIntent, examPaneFor(maxWidth) == ExamPane.Expanded, onBack, onGradeScales)
    }

    // The dialog is composed outside the BoxWithConstraints, so it does not depend on the measured
    // width and appears in both layouts whenever the state says it is open.
    if (state.overrideOpen) {
        OverrideDialog(state, onIntent)
    }
}

// Top bar, scrollable body (loading, error, wide and step views) and bottom bar.
@Composable
fun CreateExamContent(
    state: CreateExamState,
    onIntent: (CreateExamIntent) -> Unit,
    wide: Boolean,
    onBack: () -> Unit,
    onGradeScales: () -> Unit,
) {
    Column(
        Modifier
            .fillMaxSize()
            .dismissKeyboardOnTap(),
    ) {
        // The title only tells the two modes apart. The subtitle carries the step number, and only
        // on narrow layouts, because a wide layout shows both steps at once.
        val title = if (state.adding) "Add classes" else "New exam"
        val subtitle = when {
            wide -> null
            // In add mode the exam name comes first. For example, name "Half Yearly" on step 2
            // gives "Half Yearly · Step 2 of 2".
            state.adding -> "${state.name} · Step ${state.step} of 2"
            state.step == 1 -> "Step 1 of 2"
            else -> "${state.name.ifBlank { "Exam" }} · Step 2 of 2"
        }
        AppPageTopBar(
            title = title,
            onBack = onBack,
            subtitle = subtitle,
            breadcrumb = if (state.adding && wide) "Exams › ${state.name}" else "Exams",
        )

        // weight(1f) gives the scrolling body whatever height the top bar and bottom bar leave,
        // which keeps the bottom bar pinned below the scrolled content.
        Column(
            Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(bottom = 24.dp),
        ) {
            // Caps the form at 1256.dp on very wide screens and uses wider side padding in the
            // two-pane layout.
            Column(
                Modifier
                    .widthIn(max = 1256.dp)
                    .padding(horizontal = if (wide) 28.dp else 16.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                // The skeleton blocks mirror the sections the loaded form will show in each mode.
                if (state.loading) {
                    AppFormSkeleton(
                        blocks = if (state.adding) listOf("Classes", "Subjects and marks")
                        else listOf("Exam", "Classes", "Counts toward final result"),
                    )
                } else if (state.classes.isEmpty() && state.error != null) {
                    // Couldn't load classes at all — show the error with a retry.
                    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        AppBanner(message = state.error, type = AppBannerType.Error)
                        AppButton(label = "Retry", onClick = { onIntent(CreateExamIntent.Retry) })
                    }
                } else if (wide) {
                    // Step two gets weight 1.2 against step one's 1, which is about 55% of the row
                    // width, because its mark rows need more room.
                    Row(horizontalArrangement = Arrangement.spacedBy(20.dp)) {
                        Column(
                            Modifier.weight(1f),
                            verticalArrangement = Arrangement.spacedBy(14.dp),
                        ) {
                            StepOne(state, onIntent, onGradeScales)
                        }
                        Column(
                            Modifier.weight(1.2f),
                            verticalArrangement = Arrangement.spacedBy(14.dp),
                        ) { StepTwo(state, onIntent) }
                    }
                } else if (state.step == 1) StepOne(state, onIntent, onGradeScales)
                else StepTwo(state, onIntent)
            }
        }

        // The bottom bar is left out while loading and when no classes exist, so the retry view
        // has no step or create buttons.
        if (!state.loading && state.classes.isNotEmpty()) BottomBar(state, onIntent, wide)
    }
}

/**
 * Renders the first step's sections in order. In the wide layout it runs alongside StepTwo rather
 * than before it.
 */
@Composable
private fun ColumnScope.StepOne(
    s: CreateExamState, emit: (CreateExamIntent) -> Unit,
    onGradeScales: () -> Unit,
) {
    // When adding classes to an existing exam, step one only shows the class picker.
    if (s.adding) { AddClassesStepOne(s, emit); return }
    AppFormSection("Exam") { StepOneNameField(s, emit) }

    AppFormSection("Classes") { StepOneClassPicker(s, emit) }
    AppFormSection(
        "Counts toward final result",
        subtitle = "All of this year's exams must add up to exactly 100%.",
    ) { StepOneWeightField(s, emit) }
    // The enclosing section's ColumnScope is passed on explicitly as this.
    AppFormSection("Show result to parents as") { StepOneFormSection(s, emit, onGradeScales, this) }
}

/**
 * In add mode the exam's own settings are not editable, so this step only picks classes and
 * explains what carries over.
 */
@Composable
private fun ColumnScope.AddClassesStepOne(s: CreateExamState, emit: (CreateExamIntent) -> Unit) {
    val scheme = MaterialTheme.colorScheme
    AppFormSection("Add classes to ${s.name}") { AddClassesPickSection(s, emit, scheme) }
    AppFormSection("Stays as it is") { AddClassesParticulars(scheme) }
}

@Composable
private fun ColumnScope.StepTwo(s: CreateExamState, emit: (CreateExamIntent) -> Unit) {
    // The navy tint colors the explanatory banner at the top of the second step.
    val navy = MaterialTheme.extendedColors.tints.navy
    Text(
        if (s.adding) "Filled in from what these classes are taught, with this exam's marks. " +
                "Untick a subject to leave it out."
        else "Filled in from what each class is taught. Untick a subject to leave it out.",
        style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Bold,
        color = navy.onColorContainer,
        modifier = Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(14.dp)).background(navy.colorContainer).padding(14.dp),
    )
    AppFormSection("Subjects and marks") { StepTwoSubjectsSection(s, emit) }
    // The override section needs at least one selected class to attach marks to, so it is hidden
    // until a class is picked.
    if (s.selected.isNotEmpty()) {
        AppFormSection(
            "Different marks for some classes",
            subtitle = "Say Class 1 and 2 are marked out of 50 — every subject of that class " +
                    "takes these instead.",
        ) { StepTwoSection(s, emit) }
    }
}

// One subject's marks row: a tappable tick that toggles whether the paper is in
// the exam, followed by its maximum and pass mark boxes (enabled only when included).
@Composable
private fun PaperRow(
    state: CreateExamState,
    subject: Subject,
    onIntent: (CreateExamIntent) -> Unit,
) {
    // A subject without an entry in drafts is shown with a default SubjectMarksDraft instead of
    // failing the lookup.
    val d = state.drafts[subject.id] ?: SubjectMarksDraft()
    HorizontalDivider(color = MaterialTheme.colorScheme.surfaceVariant)
    Row(
        Modifier.fillMaxWidth().heightIn(min = 52.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The whole tick and label area is the tap target. It sends Include with the subject id,
        // and the view model decides the new include flag.
        Row(
            Modifier
                .weight(1f)
                .clip(RoundedCornerShape(8.dp))
                .clickable { onIntent(CreateExamIntent.Include(subject.id)) }
                .padding(vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppTick(checked = d.include)
            Column {
                Text(
                    subject.name,
                    style = MaterialTheme.typography.bodyLarge,
                    fontWeight = FontWeight.Bold,
                    color = if (d.include) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // When included, the second line lists the classes for this subject as returned by
                // state.classesFor. Otherwise it says the paper is left out.
                Text(
                    if (d.include) state.classesFor(subject.id) else "Not in this exam",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        // Both mark boxes stay visible with their values when a subject is excluded, but they
        // cannot be edited until it is ticked again.
        AppMarkBox(
            value = d.max,
            onValueChange = { v -> onIntent(CreateExamIntent.Max(subject.id, v)) },
            enabled = d.include,
            width = MARK_BOX,
            contentDescription = "${subject.name} maximum marks",
        )
        AppMarkBox(
            value = d.pass,
            onValueChange = { v -> onIntent(CreateExamIntent.Pass(subject.id, v)) },
            enabled = d.include,
            width = MARK_BOX,
            contentDescription = "${subject.name} pass marks",
        )
    }
}

/**
 * Bold error-colored line used under a section for a fieldErrors entry, such as the "classes" or
 * "papers" keys.
 */
@Composable
internal fun FieldError(text: String) {
    Text(
        text,
        style = MaterialTheme.typography.bodySmall,
        fontWeight = FontWeight.Bold,
        color = MaterialTheme.colorScheme.error,
    )
}

// Bottom bar of the create-exam screen: the error and progress messages,
// the step button or the summary row with its actions.
@Composable
private fun BottomBar(state: CreateExamState, onIntent: (CreateExamIntent) -> Unit, wide: Boolean) {
    val scheme = MaterialTheme.colorScheme
    Column(
        Modifier
            .fillMaxWidth()
            .background(scheme.surface)
    ) {
        HorizontalDivider(color = scheme.surfaceVariant)
        Column(
            Modifier
                .fillMaxWidth()
                .windowInsetsPadding(
                    WindowInsets.safeDrawing.only(WindowInsetsSides.Bottom + WindowInsetsSides.Horizontal)
                )
                .padding(horizontal = if (wide) 28.dp else 16.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Any error in state is repeated here, so it stays visible while the body is scrolled.
            state.error?.let { message ->
                AppBanner(
                    message = message,
                    type = AppBannerType.Error
                )
            }
            state.progress?.let {
                Text(
                    it,
                    style = MaterialTheme.typography.bodySmall,
                    color = scheme.onSurfaceVariant
                )
            }
            // Summary and actions appear when both steps are on screen or the user has reached
            // step 2.
            if (wide || state.step != 1) {
                // n counts the selected classes. In add mode that is only the new picks:
                // previewAdd selects 8 and 9, so the button reads "Add 2 classes".
                val n = state.selected.size
                val noun = if (n == 1) "class" else "classes"
                // The share of the final result is appended only when creating in the wide layout.
                // For example, weight "30" parses to 30.0 and adds " · …% of final" formatted by
                // trimShare, while a blank, zero or non-numeric weight adds nothing.
                val share = if (wide && !state.adding) {
                    state.weight.toDoubleOrNull()
                        ?.takeIf { it > 0 }
                        ?.let { " · ${it.trimShare()}% of final" }
                        .orEmpty()
                } else {
                    ""
                }
                Row(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        "$n $noun · ${state.paperCount} papers$share",
                        style = MaterialTheme.typography.bodyMedium,
                        fontWeight = FontWeight.ExtraBold,
                        color = scheme.onSurface,
                        modifier = Modifier.weight(1f)
                    )
                    // Back is needed only on the narrow step-2 view. The wide layout has no step
                    // to go back to.
                    if (!wide) {
                        AppButton(
                            label = "Back",
                            onClick = { onIntent(CreateExamIntent.BackStep) },
                            variant = AppButtonVariant.Secondary,
                            fullWidth = false
                        )
                    }
                    val label = if (state.adding) {
                        "Add ${n} ${if (n == 1) "class" else "classes"}"
                    } else {
                        "Create exam"
                    }
                    // Create is always enabled when making a new exam. In add mode it needs at
                    // least one picked class, and while state.creating is set it shows a loading
                    // state.
                    AppButton(
                        label = label,
                        onClick = { onIntent(CreateExamIntent.Create) },
                        enabled = !state.adding || n > 0,
                        loading = state.creating,
                        modifier = Modifier.widthIn(min = 140.dp),
                        fullWidth = false
                    )
                }
            } else {
                AppButton(
                    label = "Next: subjects and marks",
                    onClick = { onIntent(CreateExamIntent.Next) }
                )
            }
        }
    }
}

@Composable
private fun OverrideDialog(
    state: CreateExamState,
    onIntent: (CreateExamIntent) -> Unit,
) {
    // Only selected classes without an override can be chosen, so one class never gets two
    // overrides. In previewCreate, class 1 already has one, so the picker offers classes 2 to 10.
    val free = state.selectedClasses.filterNot { state.overrides.containsKey(it.id) }
    val max = state.overrideMax.toDoubleOrNull()
    val pass = state.overridePass.toDoubleOrNull()
    // The confirm button needs a chosen class, a maximum above zero, and a pass mark no higher
    // than the maximum. For example, "50" and "17" pass this check; "50" and "60" do not, and a
    // blank field parses to null and fails it.
    val valid = state.overrideClassId != null &&
        max != null && max > 0 &&
        pass != null && pass <= max
    // The dismiss lambda is remembered per onIntent, so the dialog receives the same callback
    // object across recompositions.
    val dismiss = remember(onIntent) { { onIntent(CreateExamIntent.OverrideDismissed) } }

    AlertDialogV2(
        onDismissRequest = dismiss,
        confirmButton = {
            overrideConfirmButton(valid, onIntent)
        },
        dismissButton = {
            overrideDismissButton(onIntent)
        },
        title = {
            Text("Different marks for a class")
        },
        text = {
            overrideDialogContent(state, onIntent, free)
        },
    )
}

// Result format and grade scale section of the first step.
@Composable
private fun StepOneFormSection(
    state: CreateExamState, onIntent: (CreateExamIntent) -> Unit,
    onGradeScales: () -> Unit, appFormSection: ColumnScope,
) {
    ResultFormatPicker(
        selected = state.format, onSelect = { onIntent(CreateExamIntent.Format(it)) },
        scales = state.scales, scaleId = state.scaleId,
        onScale = { onIntent(CreateExamIntent.Scale(it)) },
        onEditScales = onGradeScales,
    )
}



@Composable
private fun SelectAllToggleLabel(state: CreateExamState, rowScope: RowScope) {
    Text(if (state.selected.size == state.pickable.size) "Clear all" else "Select all")
}

/**
 * Wraps a class id in a ToggleClass intent and sends it.
 */
private fun dispatchToggleClass(onIntent: (CreateExamIntent) -> Unit, classId: Long) {
    onIntent(CreateExamIntent.ToggleClass(classId))
}

// Class picker of the add-classes step: what is picked and what is locked,
// the tick grid, and the error for the "classes" field.
@Composable
private fun ColumnScope.AddClassesPickSection(
    state: CreateExamState,
    onIntent: (CreateExamIntent) -> Unit,
    scheme: ColorScheme
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            val picked = state.selected.size
            Text(
                if (picked == 0) "Pick the classes to add" else "$picked new ${if (picked == 1) "class" else "classes"} picked",
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.Bold,
                color = scheme.onSurface,
            )
            Text(
                "${state.locked.size} already in this exam",
                style = MaterialTheme.typography.bodySmall,
                color = scheme.onSurfaceVariant,
            )
        }
        // The button appears only when some class can still be added. Its label flips by comparing
        // counts, the same way as the toggle label above.
        if (state.pickable.isNotEmpty()) {
            TextButtonV2(onClick = { onIntent(CreateExamIntent.AllClasses) }) {
                Text(if (state.selected.size == state.pickable.size) "Clear all" else "All classes")
            }
        }
    }

    // All classes are drawn in state.ordered order, and the locked ones are passed as disabled, so
    // classes already in the exam show up but are not offered for toggling.
    ClassTickGrid(
        state.ordered,
        state.selected,
        disabled = state.locked,
        onToggle = { onIntent(CreateExamIntent.ToggleClass(it)) },
    )

    // When pickable is empty, every class is already locked, and this line explains why nothing
    // can be ticked.
    if (state.pickable.isEmpty()) {
        Text(
            "Every class this year already sits ${state.name}.",
            style = MaterialTheme.typography.bodyMedium,
            color = scheme.onSurfaceVariant,
        )
    }
    state.fieldErrors["classes"]?.let { FieldError(it) }
}

@Composable
private fun AddClassesParticulars(scheme: ColorScheme) {
    Text(
        "The name, share of the final result and how the result reads to parents belong to the exam — the new classes take them. Change them from ⋮ → Edit exam.",
        style = MaterialTheme.typography.bodyMedium,
        color = scheme.onSurface,
    )
    Text(
        "Results already published are not touched. The classes you add start as drafts: their teachers enter marks, you publish.",
        style = MaterialTheme.typography.bodySmall,
        color = scheme.onSurfaceVariant,
    )
}

/** The Subjects step: one max/pass row per subject, plus the add-a-subject picker. */
@Composable
private fun ColumnScope.StepTwoSubjectsSection(
    state: CreateExamState,
    onIntent: (CreateExamIntent) -> Unit,
) {
    // Subjects come from the selected classes, so with no selection there are no rows to show.
    if (state.selected.isEmpty()) {
        Text(
            "Pick the classes first — their subjects appear here.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
    } else {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                "SUBJECT",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium,
                fontWeight = FontWeight.ExtraBold,
                modifier = Modifier.weight(1f),
            )
            Text(
                "MAX",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium,
                fontWeight = FontWeight.ExtraBold,
                modifier = Modifier.width(MARK_BOX),
                textAlign = TextAlign.Center,
            )
            // The 8.dp start padding matches the 8.dp gap between the two mark boxes in PaperRow,
            // which keeps PASS centered over its column.
            Text(
                "PASS",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium,
                fontWeight = FontWeight.ExtraBold,
                modifier = Modifier
                    .padding(start = 8.dp)
                    .width(MARK_BOX),
                textAlign = TextAlign.Center,
            )
        }
        // One PaperRow per template subject, each reading its own draft from state.drafts by
        // subject id.
        state.templateSubjects.forEach { subject -> PaperRow(state, subject, onIntent) }

        // Dropdown options pair each subject name with its id, and picking one sends AddSubject
        // with that id.
        if (state.addable.isNotEmpty()) {
            AppDropdownField(
                label = "Add a subject",
                value = "Choose…",
                options = state.addable.map { it.name to it.id },
                onSelected = { onIntent(CreateExamIntent.AddSubject(it)) },
            )
        }
    }
    // The papers error is shown below the section even when no classes are selected.
    state.fieldErrors["papers"]?.let { FieldError(it) }
}

/** The icon that removes a class's own marks. */
@Composable
private fun RemoveOwnMarksIcon(klass: SchoolClass) {
    Icon(
        Icons.Outlined.Close,
        contentDescription = "Remove " + klass.label() + "'s own marks",
    )
}

/**
 * Lists the selected classes that have their own marks, with a remove button for each. It then
 * offers a new override only while some selected class has none, the same set the dialog lets you
 * pick from.
 */
@Composable
private fun ColumnScope.StepTwoSection(state: CreateExamState, onIntent: (CreateExamIntent) -> Unit) {
    // One row per selected class that has an override.
    state.selectedClasses.filter { it.id in state.overrides }.forEach { klass ->
        val o = state.overrides.getValue(klass.id)
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(klass.label(), style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onSurface)
                Text("Out of ${o.max} · pass ${o.pass}", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            IconButton(onClick = { onIntent(CreateExamIntent.RemoveOverride(klass.id)) }) {
                Icon(Icons.Default.Close, contentDescription = "Remove ${klass.label()}")
            }
        }
    }
    if (state.selectedClasses.any { it.id !in state.overrides }) {
        TextButtonV2(onClick = { onIntent(CreateExamIntent.OverrideRequested) }) {
            Text("Per-class override…")
        }
    }
}

/**
 * Sends OverrideConfirmed. The button stays disabled until the dialog's validity check passes.
 */
@Composable
private fun overrideConfirmButton(
    valid: Boolean,
    onIntent: (CreateExamIntent) -> Unit,
) =
    TextButtonV2(
        onClick = { onIntent(CreateExamIntent.OverrideConfirmed) },
        enabled = valid,
    ) {
        Text("Add")
    }

@Composable
private fun overrideDismissButton(onIntent: (CreateExamIntent) -> Unit) =
    TextButtonV2(onClick = { onIntent(CreateExamIntent.OverrideDismissed) }) {
        Text("Cancel")
    }

/**
 * These helpers only wrap the dialog's new value in the matching intent. The view model stores it
 * back into the override fields of the state.
 */
private fun overrideClassChanged(
    onIntent: (CreateExamIntent) -> Unit,
    it: Long,
) = onIntent(CreateExamIntent.OverrideClass(it))

private fun overrideMaxChanged(onIntent: (CreateExamIntent) -> Unit, it: String) =
    onIntent(CreateExamIntent.OverrideMax(it))

private fun overridePassChanged(onIntent: (CreateExamIntent) -> Unit, it: String) =
    onIntent(CreateExamIntent.OverridePass(it))

// Body of the override dialog: a picker for one of the free classes, then the
// max and pass fields side by side.
@Composable
private fun overrideDialogContent(
    state: CreateExamState,
    onIntent: (CreateExamIntent) -> Unit,
    free: List<SchoolClass>,
) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // The picker shows "Choose…" when no class is chosen or the chosen id is not among the
        // free classes.
        AppDropdownField(
            label = "Class",
            selectedLabel = free.find { it.id == state.overrideClassId }?.label() ?: "Choose…",
            options = free.map { it.label() to it.id },
            onSelect = { classId ->
                overrideClassChanged(onIntent, classId)
            },
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            AppTextField(
                value = state.overrideMax,
                onValueChange = { value ->
                    overrideMaxChanged(onIntent, value)
                },
                label = "Out of",
                keyboardType = KeyboardType.Number,
                modifier = Modifier.weight(1f),
            )
            AppTextField(
                value = state.overridePass,
                onValueChange = { value ->
                    overridePassChanged(onIntent, value)
                },
                label = "Pass",
                keyboardType = KeyboardType.Number,
                modifier = Modifier.weight(1f),
            )
        }
    }
}

/**
 * The preview spans both subject sets. Classes 1–5 take subjects 1–3, and classes 6–10 take 1, 2
 * and 4. The optional fifth subject is disabled in drafts.
 */
internal val previewCreate = CreateExamState(
    loading = false,
    name = "Half Yearly",
    classes = (1..10).map { SchoolClass(it.toLong(), "Class $it", null, "2026-27") },
    selected = (1L..10L).toSet(),
    taught = (1L..10L).associateWith { c ->
        if (c <= 5L) {
            setOf(1L, 2L, 3L)
        } else {
            // "until 9" excludes 9, so only classes 6, 7 and 8 are also taught subject 5.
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
    drafts = mapOf(
        1L to SubjectMarksDraft(true, "80", "27"),
        2L to SubjectMarksDraft(true, "80", "27"),
        3L to SubjectMarksDraft(true, "50", "17"),
        4L to SubjectMarksDraft(true, "80", "27"),
        5L to SubjectMarksDraft(false, "80", "27"),
    ),
    overrides = mapOf(1L to ClassOverride("50", "17")),
    weight = "30",
    others = listOf("Unit Test 1" to 10.0),
    format = "MARKS_GRADE",
)

/**
 * Reuses the create preview with an exam id set. Classes 5 to 7 are locked as already in the exam,
 * 8 and 9 are newly picked, and there are no overrides.
 */
internal val previewAdd = previewCreate.copy(
    addToExamId = 9L,
    locked = setOf(5L, 6L, 7L),
    classes = (1..10).map { SchoolClass(it.toLong(), "$it", "A", "2026-27") },
    selected = setOf(8L, 9L),
    overrides = emptyMap(),
)
