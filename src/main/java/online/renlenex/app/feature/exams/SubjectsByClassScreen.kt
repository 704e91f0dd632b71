/*
 * Shows and edits which subjects each school class takes, as a tick matrix of classes against
 * subjects. SubjectsByClassScreen reads state from a Koin-provided view model and passes it, with
 * the view model's onIntent, to the stateless SubjectsByClassContent. The previews drive that same
 * function with fixed state. Content picks SubjectGrid or ClassList from the available width. Both
 * only read SubjectsByClassState and report taps as SubjectsByClassIntent values, so every tick,
 * expansion or save goes out through onIntent and comes back as new state.
 */
package online.renlenex.app.feature.exams

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckBox
import androidx.compose.material.icons.outlined.CheckBoxOutlineBlank
import androidx.compose.material.icons.outlined.ExpandLess
import androidx.compose.material.icons.outlined.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import online.renlenex.app.core.navigation.isWideContent
import online.renlenex.app.domain.model.SchoolClass
import online.renlenex.app.domain.model.Subject
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppLoadingBlock
import online.renlenex.app.ui.component.AppTopBar
import org.koin.compose.viewmodel.koinViewModel

/**
 * Class → subjects is a binary matrix (classes × subjects).
 *
 * Wide screens show it as the actual grid. Narrow screens get one accordion per class
 * instead: tap a class, expand, get its subject list.
 */
@Composable
fun SubjectsByClassScreen(
    onBack: () -> Unit,
    viewModel: SubjectsByClassViewModel = koinViewModel(),
) {
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED, so a
    // backgrounded screen does not keep receiving state.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // The content takes plain state and a callback rather than the view model, which is what lets
    // the previews below render it with hand-built state and a no-op onIntent.
    SubjectsByClassContent(state, onBack, viewModel::onIntent)
}

/**
 * Lays out the header text, status notes, the body chosen by the when block, and the Save button
 * inside one vertically scrolling column.
 */
@Composable
internal fun SubjectsByClassContent(
    state: SubjectsByClassState,
    onBack: () -> Unit,
    onIntent: (SubjectsByClassIntent) -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    Scaffold(
        topBar = { AppTopBar(title = "Subjects by class", onBack = onBack) },
    ) { padding ->
        BoxWithConstraints(Modifier.fillMaxSize().padding(padding)) {
            // maxWidth here is measured after the Scaffold padding, so the grid-or-list choice
            // follows the space actually left for content, not the full window.
            val grid = isWideContent(maxWidth)
            // The whole page scrolls vertically in this one Column. The grid adds its own
            // horizontal scroll inside it, so the two directions never compete for the same
            // container.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Spacer(Modifier.height(4.dp))
                Text(
                    "Class 1 doesn't sit Chemistry and Class 10 doesn't sit Drawing. " +
                        "Tick what each class is taught — a new exam then gives every class only its own papers.",
                    style = MaterialTheme.typography.bodyMedium,
                    color = scheme.onSurfaceVariant,
                )
                // Error and saved notes are independent nullable fields, so both can show at once,
                // error first.
                state.errorMessage?.let {
                    Text(it, color = scheme.error, style = MaterialTheme.typography.bodyMedium)
                }
                state.savedNote?.let {
                    Text(it, color = scheme.primary, style = MaterialTheme.typography.bodyMedium)
                }

                when {
                    // The order of branches matters. The spinner shows only while loading with
                    // both lists empty, so a reload over existing data keeps the old grid or list
                    // on screen. Subjects are checked before classes, so when both are empty after
                    // loading the user sees the subjects hint.
                    state.isLoading && state.subjects.isEmpty() && state.classes.isEmpty() ->
                        AppLoadingBlock()
                    state.subjects.isEmpty() && !state.isLoading ->
                        EmptyNote("Add subjects first — Exams → Setup → Subjects.")
                    state.classes.isEmpty() && !state.isLoading ->
                        EmptyNote("No classes for this year yet.")
                    // Reached only once both lists are non-empty or a load is still running with
                    // one of them filled.
                    grid -> SubjectGrid(state, onIntent)
                    else -> ClassList(state, onIntent)
                }

                // Shown alongside whichever body the when block chose, including the empty notes.
                if (state.nothingMapped) {
                    Text(
                        "Nothing mapped yet — until a class is ticked here, an exam offers it " +
                            "every subject in the catalog.",
                        style = MaterialTheme.typography.bodySmall,
                        color = scheme.onSurfaceVariant,
                    )
                }
                // Enabled only when there are unsaved changes and no save is running, which blocks
                // a second Save while the first is in flight.
                AppButton(
                    text = "Save",
                    onClick = { onIntent(SubjectsByClassIntent.Save) },
                    enabled = state.hasChanges && !state.saving,
                    loading = state.saving,
                )
                Spacer(Modifier.height(24.dp))
            }
        }
    }
}

// The grid. Classes down the side, subjects across the top. The class column stays put
// while the subject columns scroll horizontally.

private val CLASS_COL_WIDTH = 148.dp
/**
 * The frozen class column and the scrolling columns are separate layouts, so their rows line up
 * only because both use these same fixed heights. For example, class row n starts 52 + 44·n dp
 * from the top on both sides. Changing a height in only one place would misalign the ticks from
 * their labels.
 */
private val SUBJECT_COL_WIDTH = 76.dp
private val GRID_ROW_HEIGHT = 44.dp
private val GRID_HEADER_HEIGHT = 52.dp

/**
 * Builds the matrix as two side-by-side columns: a fixed label column and a horizontally scrolling
 * block of a header row plus one checkbox row per class, both iterating state.classes in the same
 * order.
 */
@Composable
private fun SubjectGrid(
    state: SubjectsByClassState,
    onIntent: (SubjectsByClassIntent) -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    Card {
        Row(verticalAlignment = Alignment.Top) {
            // Frozen class column.
            Column(Modifier.width(CLASS_COL_WIDTH)) {
                // An empty box of header height keeps the first class label level with the first
                // checkbox row.
                Box(Modifier.height(GRID_HEADER_HEIGHT)) // corner over the header row
                for (klass in state.classes) {
                    Box(
                        modifier = Modifier.height(GRID_ROW_HEIGHT),
                        contentAlignment = Alignment.CenterStart,
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // weight with fill = false lets a long label shrink and ellipsize
                            // within the 148dp column, so the count after it stays visible.
                            Text(
                                klass.label,
                                style = MaterialTheme.typography.bodyMedium,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1,
                                modifier = Modifier.weight(1f, fill = false),
                            )
                            Spacer(Modifier.size(6.dp))
                            // Number of subjects ticked for this class.
                            Text(
                                state.subjectsOf(klass.id).size.toString(),
                                style = MaterialTheme.typography.labelSmall,
                                color = scheme.onSurfaceVariant,
                            )
                        }
                    }
                }
            }

            // Scrolling subject columns — the header and the boxes scroll together.
            Column(
                modifier = Modifier.horizontalScroll(rememberScrollState()),
            ) {
                // The header row sits inside the scrolled Column, so headings scroll with their
                // checkbox columns and stay above the right boxes.
                Row(verticalAlignment = Alignment.Top) {
                    for (subject in state.subjects) {
                        Box(
                            modifier = Modifier
                                .width(SUBJECT_COL_WIDTH)
                                .height(GRID_HEADER_HEIGHT)
                                .clickable {
                                    // Carries only the subject id, with no class, so it acts on
                                    // the whole column, as the hint under the grid says.
                                    onIntent(SubjectsByClassIntent.SubjectToggled(subject.id))
                                },
                            contentAlignment = Alignment.Center,
                        ) {
                            // Up to 2 lines, ellipsized.
                            Text(
                                subject.code ?: subject.name,
                                style = MaterialTheme.typography.labelSmall,
                                color = scheme.onSurfaceVariant,
                                textAlign = TextAlign.Center,
                                maxLines = 2,
                                overflow = TextOverflow.Ellipsis,
                                modifier = Modifier.padding(horizontal = 2.dp),
                            )
                        }
                    }
                }
                for (klass in state.classes) {
                    Row(verticalAlignment = Alignment.Top) {
                        for (subject in state.subjects) {
                            // Each cell asks state.isOn for its own pair, so a grid of c classes
                            // and s subjects makes c·s lookups per composition.
                            val on = state.isOn(klass.id, subject.id)
                            Box(
                                modifier = Modifier
                                    .width(SUBJECT_COL_WIDTH)
                                    .height(GRID_ROW_HEIGHT)
                                    .clickable {
                                        onIntent(SubjectsByClassIntent.Toggled(klass.id, subject.id))
                                    },
                                contentAlignment = Alignment.Center,
                            ) {
                                Icon(
                                    imageVector = if (on) Icons.Outlined.CheckBox
                                    else Icons.Outlined.CheckBoxOutlineBlank,
                                    contentDescription = "${subject.name} for ${klass.label}",
                                    modifier = Modifier.size(20.dp),
                                    tint = if (on) scheme.primary else scheme.onSurfaceVariant,
                                )
                            }
                        }
                    }
                }
            }
        }
    }
    // Emitted after the card, so the hint appears only in grid mode.
    Text(
        "Tap a subject heading to set it for every class.",
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

/**
 * Narrow layout: one card with a row per class, divided by rules, where tapping a row sends
 * Expanded and the expanded class shows its subjects as tickable rows.
 */
@Composable
private fun ClassList(
    state: SubjectsByClassState,
    onIntent: (SubjectsByClassIntent) -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    Card {
        state.classes.forEachIndexed { index, klass ->
            if (index > 0) Rule()
            // A single expandedClassId in state means at most one class is open at a time.
            val expanded = state.expandedClassId == klass.id
            // Computed once per class and reused for the summary line, the Select all label and
            // each checkbox.
            val ticked = state.subjectsOf(klass.id)

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onIntent(SubjectsByClassIntent.Expanded(klass.id)) }
                    .padding(vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(Modifier.weight(1f)) {
                    Text(
                        klass.label,
                        style = MaterialTheme.typography.bodyMedium,
                        fontWeight = FontWeight.SemiBold,
                    )
                    // With the preview data, Class 10 has 6 ticks against 8 subjects and reads 6
                    // of 8 subjects, while a class with no entry reads No subjects yet.
                    Text(
                        if (ticked.isEmpty()) "No subjects yet"
                        else "${ticked.size} of ${state.subjects.size} subjects",
                        style = MaterialTheme.typography.bodySmall,
                        color = scheme.onSurfaceVariant,
                    )
                }
                Icon(
                    imageVector = if (expanded) Icons.Outlined.ExpandLess else Icons.Outlined.ExpandMore,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = scheme.onSurfaceVariant,
                )
            }

            if (expanded) {
                // The label compares counts only: Clear all when every subject is ticked,
                // otherwise Select all. Class 10 in the preview, with 6 of 8, shows Select all.
                // Either way the button sends the same ClassToggled intent.
                TextButton(onClick = { onIntent(SubjectsByClassIntent.ClassToggled(klass.id)) }) {
                    Text(
                        if (ticked.size == state.subjects.size) "Clear all" else "Select all",
                        style = MaterialTheme.typography.labelMedium,
                    )
                }
                for (subject in state.subjects) {
                    val on = subject.id in ticked
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                onIntent(SubjectsByClassIntent.Toggled(klass.id, subject.id))
                            }
                            .padding(vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // contentDescription is null because the subject name Text in the same
                        // clickable row already labels it.
                        Icon(
                            imageVector = if (on) Icons.Outlined.CheckBox
                            else Icons.Outlined.CheckBoxOutlineBlank,
                            contentDescription = null,
                            modifier = Modifier.size(20.dp),
                            tint = if (on) scheme.primary else scheme.onSurfaceVariant,
                        )
                        Spacer(Modifier.size(12.dp))
                        Text(subject.name, style = MaterialTheme.typography.bodyMedium)
                    }
                }
                // Adds a small gap before the next rule, separating the open subject list from the
                // next class row.
                Spacer(Modifier.height(4.dp))
            }
        }
    }
}

// region Previews

internal fun previewSubjectsByClass(expanded: Long? = null) = SubjectsByClassState(
    isLoading = false,
    classes = listOf(
        SchoolClass(1, "Class 1", null, "2026-27"),
        SchoolClass(2, "Class 2", null, "2026-27"),
        SchoolClass(9, "Class 9", "A", "2026-27"),
        SchoolClass(10, "Class 10", "B", "2026-27"),
    ),
    subjects = listOf(
        Subject(id = 1, name = "English", code = "Eng"),
        Subject(id = 2, name = "Hindi", code = "Hin"),
        Subject(id = 3, name = "Mathematics", code = "Mat"),
        Subject(id = 4, name = "Science", code = "Sci"),
        Subject(id = 5, name = "Social Studies", code = "SSt"),
        Subject(id = 6, name = "Chemistry", code = "Che"),
        Subject(id = 7, name = "Biology", code = "Bio"),
        Subject(id = 8, name = "Sanskrit", code = "San"),
    ),
    selected = mapOf(
        1L to setOf(1L, 2L, 3L, 4L),
        2L to setOf(1L, 2L, 3L, 4L),
        9L to setOf(1L, 2L, 3L, 5L, 6L, 7L),
        10L to setOf(1L, 3L, 5L, 6L, 7L, 8L),
    ),
    saved = mapOf(1L to setOf(1L, 2L, 3L, 4L)),
    expandedClassId = expanded,
)

/**
 * Light grid preview at 900dp wide, with no class expanded.
 */
@Preview(widthDp = 900, heightDp = 520)
@Composable
private fun SubjectsByClassGridPreview() = AppTheme(false) {
    SubjectsByClassContent(previewSubjectsByClass(expanded = null), onBack = {}, onIntent = {})
}

/**
 * Same wide grid state under the dark theme, to check the checkbox and label tints.
 */
@Preview(widthDp = 900, heightDp = 520)
@Composable
private fun SubjectsByClassGridDarkPreview() = AppTheme(true) {
    SubjectsByClassContent(previewSubjectsByClass(expanded = null), onBack = {}, onIntent = {})
}

/**
 * Narrow 380dp preview with class 10 expanded, showing its subject rows and Select all button.
 */
@Preview(widthDp = 380, heightDp = 700)
@Composable
private fun SubjectsByClassNarrowPreview() = AppTheme(false) {
    SubjectsByClassContent(previewSubjectsByClass(expanded = 10L), onBack = {}, onIntent = {})
}

@Preview(widthDp = 900, heightDp = 520)
@Composable
private fun SubjectsByClassEmptyPreview() = AppTheme(false) {
    // Uses the state's default constructor values, so which branch of the when block appears
    // depends entirely on those defaults.
    SubjectsByClassContent(SubjectsByClassState(), onBack = {}, onIntent = {})
}
// endregion
