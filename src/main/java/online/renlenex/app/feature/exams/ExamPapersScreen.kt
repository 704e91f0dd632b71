/*
 * Renders the screen where a class's exam papers are chosen and configured: one row per subject
 * with a tick box, max and pass fields, and an optional split into named parts. The composables
 * keep no edit state of their own. They read ExamPapersViewModel state and send every change back
 * as an ExamPapersIntent, so a typed character shows in a field only once the view model's next
 * state carries it. ExamPapersScreen lays out a side pane with scheme choice, split status, errors
 * and Save, and a main pane with the subject list. SplitSection draws the parts editor for one
 * paper, and a Saved effect from the view model closes the screen through onBack.
 */
package online.renlenex.app.feature.exams

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckBox
import androidx.compose.material.icons.outlined.CheckBoxOutlineBlank
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import online.renlenex.app.domain.model.AssessmentScheme
import online.renlenex.app.domain.model.Subject
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppDropdownField
import online.renlenex.app.ui.component.AppLoadingBlock
import online.renlenex.app.ui.component.AppPageTopBar
import online.renlenex.app.ui.component.AppTag
import online.renlenex.app.ui.component.AppTextField
import online.renlenex.app.ui.component.dismissKeyboardOnTap
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

/**
 * The default view model comes from Koin with examId and classId passed as parameters, and a
 * caller can pass its own instance instead.
 */
@Composable
fun ExamPapersScreen(
    examId: Long,
    classId: Long,
    onBack: () -> Unit,
    viewModel: ExamPapersViewModel = koinViewModel { parametersOf(examId, classId) },
) {
    // The flow is collected only while the lifecycle is at least started, and reading it by
    // delegation makes every new state recompose the parts that read it.
    val state by viewModel.state.collectAsStateWithLifecycle()

    // Keyed on Unit, so the collector starts once and is not restarted on recomposition. Only
    // Saved leaves the screen; every other effect is ignored here.
    LaunchedEffect(Unit) { viewModel.effects.collect { if (it is ExamPapersEffect.Saved) onBack() } }

    // The Scaffold's padding is applied to the two-pane layout so both panes sit below the top
    // bar. The title falls back to "Papers" while className is blank, for example before the class
    // has loaded.
    Scaffold(
        topBar = {
            AppPageTopBar(
                title = state.className.ifBlank { "Papers" },
                onBack = onBack,
                subtitle = "Subjects and marks out of",
                eyebrow = "Exams",
            )
        },
    ) { padding ->
        ExamTwoPane(
            modifier = Modifier.fillMaxSize().padding(padding).dismissKeyboardOnTap(),
            side = {
                if (state.schemes.isNotEmpty() && state.papers.isNotEmpty()) {
                    // The scheme card is drawn only when there is at least one scheme and at least
                    // one ticked subject, so it stays hidden until a paper exists to apply a
                    // pattern to.
                    Card {
                        Text(
                            "Assessment scheme",
                            style = MaterialTheme.typography.labelLarge,
                            fontWeight = FontWeight.SemiBold,
                        )
                        Text(
                            "Sets the split, and the total, on every subject ticked.",
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                        Spacer(Modifier.height(8.dp))
                        // Each option pairs a label of the form "name — summary" with the scheme's
                        // id. Only the id travels in PatternPickedForAll, so scheme names never
                        // reach the view model from here.
                        AppDropdownField(
                            label = "Apply a scheme to all subjects",
                            placeholder = "Choose a pattern",
                            options = state.schemes.map { "${it.name} — ${it.summary}" to it.id },
                            onValueChange = {
                                viewModel.onIntent(ExamPapersIntent.PatternPickedForAll(it))
                            },
                        )
                    }
                }

                val unbalanced = state.papers.filter { it.splitProblem != null }
                if (state.anySplit) {
                    // The card depends on state.anySplit, while its body depends on the unbalanced
                    // list, which is filtered once per recomposition from papers whose
                    // splitProblem is non-null.
                    Card {
                        Text(
                            "Splits",
                            style = MaterialTheme.typography.labelLarge,
                            fontWeight = FontWeight.SemiBold,
                        )
                        Spacer(Modifier.height(6.dp))
                        // An empty unbalanced list means every split paper balances. Otherwise
                        // each failing paper gets its own error line, for example "Maths: "
                        // followed by that paper's problem text.
                        if (unbalanced.isEmpty()) {
                            Text(
                                "Every split adds up to its paper.",
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.primary,
                            )
                        } else {
                            unbalanced.forEach {
                                Text(
                                    "${it.name}: ${it.splitProblem}",
                                    style = MaterialTheme.typography.bodySmall,
                                    color = MaterialTheme.colorScheme.error,
                                )
                            }
                        }
                    }
                }

                state.errorMessage?.let {
                    // The error text appears only while errorMessage is non-null. The Save button
                    // below is enabled only when canSave holds and no save is running, so a second
                    // tap cannot start another save while one is in flight.
                    Text(it, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.error)
                }
                AppButton(
                    text = "Save",
                    onClick = { viewModel.onIntent(ExamPapersIntent.Save) },
                    enabled = state.canSave && !state.saving,
                    loading = state.saving,
                )
                Text(
                    "Max / pass marks",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            },
            main = {
                if (state.wasReady) {
                    // The banner appears only when state.wasReady is set, and its text is built
                    // from the current className.
                    AppBanner(
                        message = "${state.className} is ready to publish. A new subject puts it back to Marking until that paper is submitted. Marks already entered stay.",
                        type = AppBannerType.Warning,
                    )
                }
                Text(
                    "Tick the subjects this class sits, and set what each paper is out of.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Card {
                    // With no subjects, a loading block shows while isLoading is true, and the
                    // setup hint shows once loading has ended. The loop below then runs zero
                    // times.
                    if (state.subjects.isEmpty()) {
                        if (state.isLoading) {
                            AppLoadingBlock()
                        } else {
                            EmptyNote("Add subjects first — Exams → Setup → Subjects.")
                        }
                    }
                    // A divider is drawn before every row except the first, so none sits above the
                    // top subject.
                    state.subjects.forEachIndexed { index, subject ->
                        if (index > 0) Rule()
                        // A subject counts as ticked exactly when a draft with its id exists. This
                        // single null check drives the icon, its tint, the number fields, the tag
                        // and the split section. If two drafts shared an id, only the first would
                        // be shown.
                        val draft = state.papers.firstOrNull { it.subjectId == subject.id }
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // The icon has no content description and acts as the tick box itself.
                            // A tap sends Toggled with the subject id, and the box's look follows
                            // whatever the next state holds.
                            Icon(
                                if (draft != null) Icons.Outlined.CheckBox
                                else Icons.Outlined.CheckBoxOutlineBlank,
                                null,
                                Modifier.size(20.dp).clickable {
                                    viewModel.onIntent(ExamPapersIntent.Toggled(subject.id))
                                },
                                tint = if (draft != null) {
                                    MaterialTheme.colorScheme.primary
                                } else {
                                    MaterialTheme.colorScheme.onSurfaceVariant
                                },
                            )
                            Spacer(Modifier.size(10.dp))
                            Row(
                                modifier = Modifier.weight(1f),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(6.dp),
                            ) {
                                Text(
                                    subject.name,
                                    style = MaterialTheme.typography.bodyMedium,
                                    modifier = Modifier.weight(1f),
                                )
                                // The tag needs both a draft and isNew for this subject id, so an
                                // unticked subject never shows it.
                                if (draft != null && state.isNew(subject.id)) {
                                    AppTag(
                                        text = "New paper",
                                        container = MaterialTheme.extendedColors.tints.navy.colorContainer,
                                        content = MaterialTheme.extendedColors.tints.navy.onColorContainer,
                                    )
                                }
                            }
                            // Max and pass are edited as raw strings. Each change goes straight
                            // out as MaxChanged or PassChanged, with no parsing or checking here.
                            if (draft != null) {
                                AppTextField(
                                    value = draft.max,
                                    onValueChange = {
                                        viewModel.onIntent(ExamPapersIntent.MaxChanged(subject.id, it))
                                    },
                                    keyboardType = KeyboardType.Number,
                                    modifier = Modifier.width(64.dp),
                                )
                                Spacer(Modifier.size(6.dp))
                                AppTextField(
                                    value = draft.pass,
                                    onValueChange = {
                                        viewModel.onIntent(ExamPapersIntent.PassChanged(subject.id, it))
                                    },
                                    keyboardType = KeyboardType.Number,
                                    modifier = Modifier.width(64.dp),
                                )
                            }
                        }
                        // Subjects marked gradedOnly get no parts editor, only the max and pass
                        // fields above.
                        if (draft != null && !subject.gradedOnly) {
                            SplitSection(draft, state.schemes, viewModel)
                        }
                    }
                }
            },
        )
    }
}

/**
 * Draws one paper's split in one of three forms. A paper with no parts shows a one-line "Split it"
 * prompt. A paper with parts shows a header row and a status line, plus editable part rows and an
 * add link when expanded. Every part edit names the part by its index in draft.components.
 */
@Composable
private fun SplitSection(
    draft: PaperDraft,
    schemes: List<AssessmentScheme>,
    viewModel: ExamPapersViewModel,
) {
    // The id is read once so every click lambda below sends intents for the same paper.
    val subjectId = draft.subjectId
    val cs = MaterialTheme.colorScheme

    // No components means the paper is marked as a single number, so only the prompt row is drawn.
    if (draft.components.isEmpty()) {
        Row(
            modifier = Modifier.padding(start = 30.dp, bottom = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                "Marked as one number",
                style = MaterialTheme.typography.bodySmall,
                color = cs.onSurfaceVariant,
                modifier = Modifier.weight(1f),
            )
            Text(
                "Split it",
                style = MaterialTheme.typography.labelMedium,
                color = cs.primary,
                modifier = Modifier.clickable {
                    // Use the first scheme's pattern when there is one, else start with a blank part.
                    schemes.firstOrNull()?.let {
                        viewModel.onIntent(ExamPapersIntent.PatternPicked(subjectId, it.id))
                    } ?: viewModel.onIntent(ExamPapersIntent.ComponentAdded(subjectId))
                }.padding(4.dp),
            )
        }
        // Returning here skips the column below, so an unsplit paper has no header, part rows or
        // status line.
        return
    }

    Column(
        modifier = Modifier.padding(start = 30.dp, top = 2.dp, bottom = 6.dp),
        verticalArrangement = Arrangement.Top,
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The header reads "▾ Parts" when expanded. When collapsed it shows the count, for
            // example "▸ 3 parts" for three components, and tapping it sends ExpandToggled either
            // way.
            Text(
                if (draft.expanded) "▾ Parts" else "▸ ${draft.components.size} parts",
                style = MaterialTheme.typography.labelMedium,
                color = cs.onSurfaceVariant,
                modifier = Modifier.clickable {
                    viewModel.onIntent(ExamPapersIntent.ExpandToggled(subjectId))
                }.padding(vertical = 4.dp),
            )
            // The weighted spacer takes the free width, pushing "Remove split" to the end of the
            // row.
            Spacer(Modifier.weight(1f))
            Text(
                "Remove split",
                style = MaterialTheme.typography.labelSmall,
                color = cs.onSurfaceVariant,
                modifier = Modifier.clickable {
                    // SplitCleared is sent for the whole paper rather than per part.
                    viewModel.onIntent(ExamPapersIntent.SplitCleared(subjectId))
                }.padding(4.dp),
            )
        }

        if (draft.expanded) {
            // Rows are not keyed, and every intent carries the part's position. After part 0 is
            // removed, the old part 1 becomes index 0 and is edited under that index.
            draft.components.forEachIndexed { index, component ->
                Row(
                    modifier = Modifier.padding(vertical = 2.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    AppTextField(
                        value = component.name,
                        onValueChange = {
                            viewModel.onIntent(ExamPapersIntent.ComponentNameChanged(subjectId, index, it))
                        },
                        modifier = Modifier.weight(1f),
                    )
                    Spacer(Modifier.size(6.dp))
                    AppTextField(
                        value = component.max,
                        onValueChange = {
                            viewModel.onIntent(ExamPapersIntent.ComponentMaxChanged(subjectId, index, it))
                        },
                        keyboardType = KeyboardType.Number,
                        modifier = Modifier.width(64.dp),
                    )
                    // Unlike the tick box, this icon carries the description "Remove part", so
                    // screen readers can announce it.
                    IconButton(
                        onClick = {
                            viewModel.onIntent(ExamPapersIntent.ComponentRemoved(subjectId, index))
                        },
                    ) {
                        Icon(
                            Icons.Outlined.Close,
                            "Remove part",
                            Modifier.size(16.dp),
                            tint = cs.onSurfaceVariant,
                        )
                    }
                }
            }
            // Adding a part is offered only while the parts list is expanded.
            Text(
                "＋ Add a part",
                style = MaterialTheme.typography.labelMedium,
                color = cs.primary,
                modifier = Modifier.clickable {
                    viewModel.onIntent(ExamPapersIntent.ComponentAdded(subjectId))
                }.padding(vertical = 4.dp),
            )
        }

        // Shows what is wrong with the split, or the parts' sum when it balances.
        val problem = draft.splitProblem
        // The status line shows in both collapsed and expanded views. With no problem and a
        // partsSum of 50 it reads "50  ✓" in the primary colour, and any problem text shows in the
        // error colour instead.
        Text(
            text = problem ?: "${draft.partsSum}  ✓",
            style = MaterialTheme.typography.bodySmall,
            fontWeight = FontWeight.SemiBold,
            color = if (problem == null) cs.primary else cs.error,
        )
    }
}

/**
 * Drops trailing fractional zeros and a bare decimal point: "20.0" reads as "20".
 */
fun String.whole(): String =
    if (contains('.')) trimEnd('0').trimEnd('.') else this
