/*
 * Builds the editor for one assessment scheme. SchemeEditorScreen collects the view model's state,
 * wraps the view model in an intent handler and listens to its one-off effects. Everything below
 * SchemeEditorBody is stateless: it reads a SchemeEditorState and reports each edit through a
 * single callback as a SchemeEditorIntent, and the change comes back as new state.
 * SchemeEditorBody measures its width once and passes the resulting ExamPane down, and the panels
 * use it to pick the wide or the compact layout. The preview fixtures build a filled-in state
 * without any view model.
 */
package online.renlenex.app.feature.exams

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Tune
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.ComponentType
import online.renlenex.app.domain.model.SchoolClass
import online.renlenex.app.domain.model.Subject
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppDropdownField
import online.renlenex.app.ui.component.AppTextField
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import online.renlenex.app.ui.component.AppLoadingBlock
import online.renlenex.app.ui.component.AppPageTopBar
import online.renlenex.app.ui.component.dismissKeyboardOnTap
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf


/** Creates or edits one assessment scheme: where it applies, its parts, and its own result rule. */
@Composable
fun SchemeEditorScreen(
    schemeId: Long,
    onBack: () -> Unit,
    viewModel: SchemeEditorViewModel = koinViewModel(key = "scheme-$schemeId") { parametersOf(schemeId) },
) {
    // Lifecycle-aware collection keeps state in step with the view model only while the screen's
    // lifecycle is at least started, so a screen in the background does no recomposition from
    // state changes.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Keyed on the view model, so the handler, and with it the onChange lambda passed to every
    // panel, stays the same object across recompositions and changes only when a different view
    // model is supplied.
    val onChange = remember(viewModel) { SchemeEditorIntentHandler(viewModel) }
    // Keyed on Unit, collection starts once when the screen enters composition and is cancelled
    // when it leaves; the collector holds the onBack captured at that first launch, not any later
    // one.
    LaunchedEffect(Unit) { viewModel.effects.collect(SchemeEditorBackCollector(onBack)) }
    Scaffold(
        topBar = {
            AppPageTopBar(title = if (state.isNew) "New scheme" else state.name.ifBlank { "Scheme" }, onBack = onBack, subtitle = state.academicYear, eyebrow = "Schemes")
        },
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding).dismissKeyboardOnTap()) {
            // The panels are composed only once isLoading is false; the Box applies the scaffold
            // padding and the tap-to-dismiss-keyboard behaviour to both the loading block and the
            // body.
            if (state.isLoading) AppLoadingBlock() else SchemeEditorBody(state, onChange)
        }
    }
}

/**
 * Lays out the editor in two panes and takes only state and a callback, so a preview state such as
 * previewEditor() can drive it directly.
 */
@Composable
fun SchemeEditorBody(
    state: SchemeEditorState,
    onChange: (SchemeEditorIntent) -> Unit,
) {
    BoxWithConstraints {
        // The pane is derived from the width this box is actually given, not the screen width, so
        // the layout follows whatever space the caller allots.
        val pane = examPaneFor(maxWidth)
        // The side pane calls ScopePanel with a pane, which resolves to the result-rule overload;
        // the main pane calls it without one, which resolves to the class, subject, name and marks
        // overload.
        ExamTwoPane(
            side = {
                Text("Result rule", style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.SemiBold)
                ScopePanel(state, onChange, pane)
            },
            main = {
                state.errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium) }
                ScopePanel(state, onChange)
                Text("Parts", style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.SemiBold)
                StructurePanel(state, onChange, pane)
                state.sumProblem?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
                Actions(state, onChange, pane)
            },
        )
    }
}

/**
 * These helpers turn a part-row edit into the matching intent carrying the row index; the wide and
 * the compact type dropdowns each have their own helper, and both build the same PartTypeChanged
 * intent.
 */
private fun partRowSelectType(onIntent: (SchemeEditorIntent) -> Unit, index: Int, id: Long) = onIntent(SchemeEditorIntent.PartTypeChanged(index, id))
private fun partRowSelectTypeCompact(onIntent: (SchemeEditorIntent) -> Unit, index: Int, id: Long) = onIntent(SchemeEditorIntent.PartTypeChanged(index, id))
private fun partRowSetName(onIntent: (SchemeEditorIntent) -> Unit, index: Int, value: String) = onIntent(SchemeEditorIntent.PartNameChanged(index, value))
private fun partRowSetMax(onIntent: (SchemeEditorIntent) -> Unit, index: Int, value: String) = onIntent(SchemeEditorIntent.PartMaxChanged(index, value))
private fun partRowSetMin(onIntent: (SchemeEditorIntent) -> Unit, index: Int, value: String) = onIntent(SchemeEditorIntent.PartMinChanged(index, value))

/**
 * Both buttons split the row evenly through weight and share the canSave flag; they differ only in
 * the activate flag sent with Save, and only the activating button shows the saving state.
 */
@Composable
private fun ColumnScope.Actions(state: SchemeEditorState, onIntent: (SchemeEditorIntent) -> Unit, pane: ExamPane) {
    val scheme = MaterialTheme.colorScheme
    Row(verticalAlignment = Alignment.CenterVertically) {
        AppButton(
            text = "Save draft",
            onClick = { onIntent(SchemeEditorIntent.Save(activate = false)) },
            modifier = Modifier.weight(1f),
            variant = AppButtonVariant.Secondary,
            enabled = state.canSave,
            dense = pane == ExamPane.Compact,
        )
        Spacer(Modifier.size(10.dp))
        // For a scheme whose status is already ACTIVE the label reads Save, otherwise Activate;
        // either way the click sends Save with activate = true.
        AppButton(
            text = if (state.status == "ACTIVE") "Save" else "Activate",
            onClick = { onIntent(SchemeEditorIntent.Save(activate = true)) },
            modifier = Modifier.weight(1f),
            enabled = state.canSave,
            loading = state.saving,
            dense = pane == ExamPane.Compact,
        )
    }
    // The delete link appears only when the state is not new, and it sends Delete straight away
    // with no confirmation step in this composable.
    if (!state.isNew) {
        Text(
            text = "Delete this scheme",
            style = MaterialTheme.typography.labelMedium,
            color = scheme.error,
            modifier = Modifier
                .clickable { onIntent(SchemeEditorIntent.Delete) }
                .padding(vertical = 6.dp),
        )
    }
}


/** Fixed width of the Max and Min fields. */
private val MARK_FIELD = 56.dp
/** Fixed width of the Type column. */
private val TYPE_FIELD = 124.dp

/** Shows the parts total against the exam total when they add up, or the
 *  reported problem on an error-coloured badge when they don't. */
@Composable
private fun SumBadge(state: SchemeEditorState) {
    val scheme = MaterialTheme.colorScheme
    val problem = state.sumProblem
    // ok is true exactly when no problem was reported, so the non-null assertion on problem runs
    // only in the branch where problem holds a value; the badge then switches from
    // primary-container to error-container colours.
    val ok = problem == null
    Text(
        if (ok) "\u2713 Parts total ${state.partsTotal.trimNumber()} = ${state.total.whole()}" else problem!!,
        modifier = Modifier
            .clip(RoundedCornerShape(10.dp))
            .background(if (ok) scheme.primaryContainer else scheme.errorContainer)
            .padding(horizontal = 10.dp, vertical = 6.dp),
        color = if (ok) scheme.onPrimaryContainer else scheme.onErrorContainer,
        fontWeight = FontWeight.SemiBold,
        style = MaterialTheme.typography.labelMedium,
    )
}

/** The column labels for the scheme rows. */
@Composable
private fun PartHeaderRow(pane: ExamPane) {
    val scheme = MaterialTheme.colorScheme
    // Widths mirror PartRow so each label sits over its field: a TYPE_FIELD column and 10 dp gap,
    // a weighted Name column, 8 dp, a MARK_FIELD Max column, 6 dp, then a MARK_FIELD Min column.
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Compact cards drop the Type column, so its label must go too.
        if (pane != ExamPane.Compact) {
            Text(
                "Type",
                modifier = Modifier.width(TYPE_FIELD),
                color = scheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
            Spacer(Modifier.size(10.dp))
        }
        Text(
            "Name",
            modifier = Modifier.weight(1f),
            color = scheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall,
        )
        Spacer(Modifier.size(8.dp))
        MarkHeading("Max")
        Spacer(Modifier.size(6.dp))
        MarkHeading("Min")
        // The trailing 20 dp matches the size of the remove icon at the end of each part row, so
        // the weighted Name label takes the same width as the name fields below it.
        Spacer(Modifier.size(20.dp))
    }
}

/**
 * Centres the heading within the same fixed MARK_FIELD width as the mark field beneath it.
 */
@Composable
private fun MarkHeading(text: String) {
    Text(
        text,
        modifier = Modifier.width(MARK_FIELD),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.labelSmall,
        textAlign = TextAlign.Center,
    )
}

// One exam part: its type dropdown, name and mark fields, and a remove button.
@Composable
private fun PartRow(
    part: PartDraft,
    index: Int,
    types: List<ComponentType>,
    onIntent: (SchemeEditorIntent) -> Unit,
    pane: ExamPane,
) {
    val colors = MaterialTheme.colorScheme
    // Shows Choose when no type in the list has the part's componentTypeId, so an unset or unknown
    // type still gives the dropdown a label.
    val typeName = types.firstOrNull { it.id == part.componentTypeId }?.name ?: "Choose"

    Column {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Outside the compact pane the type dropdown leads the row; on
            // the compact pane it goes on its own line below.
            if (pane != ExamPane.Compact) {
                AppDropdownField(
                    label = "",
                    selectedLabel = typeName,
                    options = types.map { it.name to it.id },
                    onSelect = remember(onIntent, index) { { id: Long -> partRowSelectType(onIntent, index, id) } },
                    modifier = Modifier.width(TYPE_FIELD),
                )
                Spacer(Modifier.size(10.dp))
            }
            AppTextField(
                value = part.name,
                onValueChange = remember(onIntent, index) { { partRowSetName(onIntent, index, it) } },
                placeholder = "Term exam",
                modifier = Modifier.weight(1f),
            )
            Spacer(Modifier.size(8.dp))
            AppTextField(
                value = part.max,
                onValueChange = remember(onIntent, index) { { partRowSetMax(onIntent, index, it) } },
                keyboardType = KeyboardType.Number,
                modifier = Modifier.width(MARK_FIELD),
            )
            Spacer(Modifier.size(6.dp))
            // Min may be left empty, shown with a dash placeholder; Done on this last field closes
            // the keyboard's next-field chain for the row.
            AppTextField(
                value = part.min,
                onValueChange = remember(onIntent, index) { { partRowSetMin(onIntent, index, it) } },
                placeholder = "—",
                keyboardType = KeyboardType.Number,
                modifier = Modifier.width(MARK_FIELD),
                imeAction = ImeAction.Done,
            )
            // Padding comes after size, so it shrinks the drawn glyph inside the 20 dp box rather
            // than widening it, keeping the row matched to the header's 20 dp spacer; clickable
            // sits before padding, so the whole 20 dp box takes taps.
            Icon(
                Icons.Outlined.Close,
                contentDescription = "Remove part",
                tint = colors.onSurfaceVariant,
                modifier = Modifier
                    .size(20.dp)
                    .clickable(onClick = remember(onIntent, index) { { onIntent(SchemeEditorIntent.PartRemoved(index)) } })
                    .padding(start = 6.dp),
            )
        }
        // On the compact pane the type dropdown spans the full width beneath the fields, taking
        // the place of the column dropped from the row above.
        if (pane == ExamPane.Compact) {
            AppDropdownField(
                label = "",
                selectedLabel = typeName,
                options = types.map { it.name to it.id },
                onSelect = remember(onIntent, index) { { id: Long -> partRowSelectTypeCompact(onIntent, index, id) } },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 4.dp),
            )
        }
    }
}

@Composable
private fun RuleChoice(label: String, selected: Boolean, onClick: () -> Unit) {
    val scheme = MaterialTheme.colorScheme
    // The whole row takes the click, not just the dot, and because padding follows clickable the
    // vertical padding is part of the touch area.
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 7.dp),
        horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        // Single-select radio row: a filled dot marks the chosen option.
        Text(if (selected) "●" else "○",
            color = if (selected) scheme.primary else scheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
        Spacer(Modifier.size(10.dp))
        Text(label, style = MaterialTheme.typography.bodyMedium)
    }
}

/* ---------------- Preview fixtures (design-only) ---------------- */

// A design-only snapshot (no live ViewModel) with component types, a class
// and subjects. Defaults to the standard CBSE 100-mark split.
internal fun previewEditor(
    parts: List<PartDraft> = cbseParts(),
) = SchemeEditorState(
    isLoading = false,
    schemeId = 1, academicYear = "2026-27", name = "CBSE Term 100",
    total = "100", pass = "33", status = "ACTIVE",
    parts = parts,
    types = listOf(
        ComponentType(1, "PERIODIC_TEST", "Periodic test"),
        ComponentType(2, "INTERNAL", "Internal assessment"),
        ComponentType(3, "ACTIVITY", "Activity"),
        ComponentType(4, "THEORY", "Theory"),
    ),
    classes = listOf(SchoolClass(10, "Class 10", null, "2026-27")),
    subjects = listOf(Subject(1, "Mathematics"), Subject(2, "Science")),
)

// The common CBSE split: PT 10 + Notebook 5 + Subject Enrichment 5 + Term exam 80 = 100.
internal fun cbseParts(): List<PartDraft> = listOf(
    PartDraft(componentTypeId = 1, code = "PT", name = "Periodic Test", max = "10"),
    PartDraft(componentTypeId = 2, code = "NB", name = "Notebook", max = "5"),
    PartDraft(componentTypeId = 3, code = "SEA", name = "Subject Enrichment", max = "5"),
    PartDraft(componentTypeId = 4, code = "TERM", name = "Term exam",
        max = "80", min = "26"),
)

// Draws the scope panel: class and subject dropdowns, the name field,
// and the total and pass fields with a hint text.
@Composable
private fun ColumnScope.ScopePanel(
    state: SchemeEditorState,
    onIntent: (SchemeEditorIntent) -> Unit,
) {
    val scheme = MaterialTheme.colorScheme

    // A null classId and an id missing from the list both show Every class; the null item placed
    // first in the list lets the user return to that choice, which sends ClassChanged(null).
    val className = state.classes.find { it.id == state.classId }?.label ?: "Every class"
    AppDropdownField(
        label = "Class",
        value = className,
        items = listOf("Every class" to null) + state.classes.map { it.label to it.id },
        onSelect = { onIntent(SchemeEditorIntent.ClassChanged(it)) },
    )
    Spacer(Modifier.height(10.dp))

    // Subjects follow the same rule as classes: a null or unmatched subjectId shows Every subject,
    // and picking the first item sends SubjectChanged(null).
    val subjectName = state.subjects.find { it.id == state.subjectId }?.name ?: "Every subject"
    AppDropdownField(
        label = "Subject",
        value = subjectName,
        items = listOf("Every subject" to null) + state.subjects.map { it.name to it.id },
        onSelect = { onIntent(SchemeEditorIntent.SubjectChanged(it)) },
    )
    Spacer(Modifier.height(10.dp))

    AppTextField(
        value = state.name,
        onValueChange = { onIntent(SchemeEditorIntent.NameChanged(it)) },
        label = "Name",
        placeholder = "CBSE Term 100",
    )
    Spacer(Modifier.height(10.dp))

    // Total and pass share the row evenly; pass shows a dash when empty and ends the field chain
    // with Done.
    Row(verticalAlignment = Alignment.CenterVertically) {
        AppTextField(
            value = state.total,
            onValueChange = { onIntent(SchemeEditorIntent.TotalChanged(it)) },
            label = "Total",
            modifier = Modifier.weight(1f),
            keyboardType = KeyboardType.Number,
        )
        Spacer(Modifier.size(10.dp))
        AppTextField(
            value = state.pass,
            onValueChange = { onIntent(SchemeEditorIntent.PassChanged(it)) },
            label = "Pass",
            modifier = Modifier.weight(1f),
            placeholder = "—",
            keyboardType = KeyboardType.Number,
            imeAction = ImeAction.Done,
        )
    }
    Spacer(Modifier.height(4.dp))
    // The hint explains the blank-pass case: an empty pass value is left as entered here, and how
    // it is applied is up to the view model.
    Text(
        text = "Leave the pass mark blank and each paper keeps its own.",
        color = scheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall,
    )
}

@Composable
private fun ColumnScope.StructurePanel(
    state: SchemeEditorState,
    onIntent: (SchemeEditorIntent) -> Unit,
    pane: ExamPane,
) {
    val scheme = MaterialTheme.colorScheme
    // Header, rows and the add row all sit in one card, so the columns line up across the whole
    // table.
    Card {
        PartHeaderRow(pane)
        // Every part row, the first one included, is set off from what comes before it.
        state.parts.forEachIndexed { i, part ->
            Rule()
            PartRow(part, i, state.types, onIntent, pane)
        }
        Rule()
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                "＋ Add part",
                modifier = Modifier.clickable { onIntent(SchemeEditorIntent.PartAdded) }.padding(vertical = 6.dp),
                style = MaterialTheme.typography.labelMedium,
                color = scheme.primary,
            )
            // The weighted spacer takes all free width, pushing the sum badge to the row's far end
            // whatever the text lengths.
            Spacer(Modifier.weight(1f))
            SumBadge(state)
        }
    }
}

/**
 * Draws the result-rule card. An option's dot is filled when its code equals resultRule: null
 * fills Follow campus, and a value that matches none of the three codes leaves every dot empty.
 */
@Composable
private fun ColumnScope.ScopePanel(
    state: SchemeEditorState,
    onIntent: (SchemeEditorIntent) -> Unit,
    pane: ExamPane,
) {
    val scheme = MaterialTheme.colorScheme
    Card {
        RuleChoice("Follow campus", state.resultRule == null) {
            // Follow campus sends null rather than a code, so a scheme with no rule of its own is
            // stored as null.
            onIntent(SchemeEditorIntent.ResultRuleChanged(null))
        }
        RuleChoice("Every subject must pass", state.resultRule == "ALL_SUBJECTS") {
            onIntent(SchemeEditorIntent.ResultRuleChanged("ALL_SUBJECTS"))
        }
        RuleChoice("No detention", state.resultRule == "NO_DETENTION") {
            onIntent(SchemeEditorIntent.ResultRuleChanged("NO_DETENTION"))
        }
        RuleChoice("Compartment allowed", state.resultRule == "ALLOW_COMPARTMENT") {
            onIntent(SchemeEditorIntent.ResultRuleChanged("ALLOW_COMPARTMENT"))
        }
        // The rule separates the four choices from the explanatory text below.
        Rule()
        Text(
            "Set it here to give one class its own rule. A scheme for a single subject " +
                "leaves the rule to the campus — the rule decides the year, not one paper.",
            style = MaterialTheme.typography.bodySmall,
            color = scheme.onSurfaceVariant,
        )
    }
}
