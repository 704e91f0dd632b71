/*
 * Renders one exam inside a larger screen from the state of a view model created per exam id, and
 * sends actions on the exam back to it as ExamDetailIntent values through onIntent. The top card
 * shows the exam header, totals summed over the class list, an optional scheme picker and any
 * scheme or error message. A second card, present only when there are classes, lists them with
 * print and finalize actions. Leaving the pane goes through the onOpen, onMarks and onPapers
 * callbacks. The finalize dialog follows state.finalizingClass, so it is shown exactly while that
 * field is non-null.
 */
package online.renlenex.app.feature.exams

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import online.renlenex.app.domain.model.Exam
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppDropdownField
import online.renlenex.app.ui.component.AppLoadingBlock
import online.renlenex.app.ui.component.AppTextField
import online.renlenex.app.ui.component.StatusChipV2
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

/**
 * Embedded exam view backed by an [ExamDetailViewModel] keyed per exam: a summary card
 * with marking progress, and a card listing each class's readiness.
 */
@Composable
fun ExamDetailPane(
    examId: Long,
    onOpen: (() -> Unit)?,
    onMarks: (classId: Long) -> Unit,
    onPapers: (classId: Long) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The key contains examId, so each exam gets its own view model instance instead of the store
    // handing back the one made for an earlier exam; parametersOf passes examId into its
    // construction.
    val viewModel = koinViewModel<ExamDetailViewModel>(
        key = "exam-pane-$examId",
        parameters = { parametersOf(examId) },
    )
    // Collection runs only while the lifecycle is at least STARTED, and each new state value
    // recomposes the pane.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val scheme = MaterialTheme.colorScheme

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Card {
            val exam = state.exam
            // Order matters: the loading block appears only while no exam is held, so a reload
            // over an already loaded exam keeps its content on screen; no exam and not loading
            // means the load failed.
            when {
                exam == null && state.isLoading -> AppLoadingBlock()
                exam == null -> EmptyNote("Couldn't load this exam.")
                else -> {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            exam.name,
                            style = MaterialTheme.typography.titleSmall,
                            fontWeight = FontWeight.SemiBold,
                            modifier = Modifier.weight(1f),
                        )
                        // Both the chip text and its colour come from isPublished, so published
                        // and marking exams always differ in both.
                        StatusChipV2(
                            if (exam.isPublished) "Published" else "Marking",
                            if (exam.isPublished) scheme.primary else scheme.tertiary,
                        )
                    }
                    subtitleFor(exam)?.let {
                        Text(
                            it,
                            color = scheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    // The re-sit line appears only when supplementsExamName is non-null.
                    exam.supplementsExamName?.let {
                        Text(
                            "Re-sits $it",
                            color = scheme.primary,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }

                    if (state.classes.isNotEmpty()) {
                        Spacer(Modifier.height(12.dp))
                        // Totals are summed over all classes; for example 18 of 20 and 0 of 10
                        // give entered 18 and expected 30, so the bar below shows 0.6.
                        val entered = state.classes.sumOf { it.entered }
                        val expected = state.classes.sumOf { it.expected }
                        // A class counts as finalized when runFor returns non-null for its id.
                        val finalized = state.classes.count { state.runFor(it.classId) != null }
                        FlowRow(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(20.dp),
                            verticalArrangement = Arrangement.spacedBy(10.dp),
                        ) {
                            PaneStat(state.classes.size.toString(), "Classes")
                            // The Marks figure is the expected total, not the number entered.
                            PaneStat(expected.toString(), "Marks")
                            PaneStat(finalized.toString(), "Finalized")
                            // Missing is taken from state as it stands rather than derived from
                            // the sums above.
                            PaneStat(state.missingMarks.toString(), "Missing")
                        }
                        // With nothing expected the bar is left out, which also avoids dividing by
                        // zero.
                        if (expected > 0) {
                            Spacer(Modifier.height(10.dp))
                            // coerceIn keeps the fraction in range when entered exceeds expected,
                            // so 35 of 30 shows a full bar.
                            LinearProgressIndicator(
                                progress = { (entered.toFloat() / expected).coerceIn(0f, 1f) },
                                modifier = Modifier.fillMaxWidth().height(6.dp)
                                    .clip(RoundedCornerShape(3.dp)),
                            )
                        }
                    }

                    // On the exam's own page there is nothing to open, so the button is left out.
                    if (onOpen != null) {
                        Spacer(Modifier.height(12.dp))
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            AppButton("Open", onClick = onOpen, modifier = Modifier.weight(1f))
                        }
                    }
                    // The picker needs both the manage right and at least one scheme; each option
                    // pairs a label with the scheme id, the chosen id is sent as ApplyPattern, and
                    // the field is disabled while work is in progress.
                    if (state.canManage && state.schemes.isNotEmpty()) {
                        AppDropdownField(
                            label = "Apply a scheme to all subjects",
                            placeholder = "Choose a pattern",
                            options = state.schemes.map { "${it.name} — ${it.summary}" to it.id },
                            onValueChange = { viewModel.onIntent(ExamDetailIntent.ApplyPattern(it)) },
                            enabled = !state.working,
                        )
                    }
                    // With papersChanged 4 and two skipped entries, the line reads "4 papers set
                    // by the scheme; marks already in: " followed by both entries joined by a
                    // comma and space; with none skipped the second part is omitted.
                    state.patternResult?.let { r ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(
                                "${r.papersChanged} papers set by the scheme" +
                                    if (r.skipped.isEmpty()) "" else "; marks already in: ${r.skipped.joinToString()}",
                                Modifier.weight(1f), color = scheme.primary, style = MaterialTheme.typography.bodySmall,
                            )
                            // The message stays up while patternResult is non-null; OK sends
                            // DismissPatternResult.
                            TextButton(onClick = { viewModel.onIntent(ExamDetailIntent.DismissPatternResult) }) { Text("OK") }
                        }
                    }
                    // The same errorMessage is also shown inside the finalize dialog, so while the
                    // dialog is open it appears in both places.
                    state.errorMessage?.let { Text(it, color = scheme.error, style = MaterialTheme.typography.bodySmall) }
                }
            }
        }

        if (state.classes.isNotEmpty()) {
            Card {
                Text(
                    "Classes",
                    style = MaterialTheme.typography.labelLarge,
                    fontWeight = FontWeight.SemiBold,
                )
                Spacer(Modifier.height(4.dp))
                // A divider goes between rows only, never before the first one.
                state.classes.forEachIndexed { index, klass ->
                    if (index > 0) Rule()
                    // Tapping a class with no papers leads to setting up papers, otherwise to
                    // entering marks.
                    PaneClassRow(
                        readiness = klass,
                        finalized = state.runFor(klass.classId) != null,
                        onClick = {
                            if (klass.hasNoPapers) onPapers(klass.classId) else onMarks(klass.classId)
                        },
                    )
                    // Print and finalize actions appear only for classes that have papers.
                    if (!klass.hasNoPapers) FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Every print button is disabled while any class is printing, and only the
                        // printing class shows the spinner.
                        AppButton(
                            "Print mark sheets", { viewModel.onIntent(ExamDetailIntent.PrintSheets(klass.classId)) },
                            variant = AppButtonVariant.Text, enabled = state.printingClassId == null,
                            loading = state.printingClassId == klass.classId, fullWidth = false,
                        )
                        // Finalize requires the manage right and is disabled while work is in
                        // progress; the dialog below appears once state.finalizingClass is set.
                        if (state.canManage) AppButton(
                            "Finalize", { viewModel.onIntent(ExamDetailIntent.FinalizeRequested(klass.classId)) },
                            variant = AppButtonVariant.Text, enabled = !state.working, fullWidth = false,
                        )
                    }
                }
            }
        }
    }
    // The dialog sits outside the Column, so it is not laid out within the pane; tapping outside
    // and Cancel both send FinalizeDismissed, and confirming is allowed only when canFinalize is
    // true.
    state.finalizingClass?.let { klass ->
        val preview = state.finalizePreview
        AlertDialog(
            onDismissRequest = { viewModel.onIntent(ExamDetailIntent.FinalizeDismissed) },
            confirmButton = {
                TextButton(onClick = { viewModel.onIntent(ExamDetailIntent.FinalizeConfirmed) }, enabled = state.canFinalize) { Text("Finalize") }
            },
            dismissButton = { TextButton(onClick = { viewModel.onIntent(ExamDetailIntent.FinalizeDismissed) }) { Text("Cancel") } },
            title = { Text("Finalize ${klass.name}") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Loading is checked first, so a stale or missing preview is never shown while
                    // a new one is being worked out; each student line gives name, result line and
                    // percentage.
                    when {
                        state.previewLoading -> AppLoadingBlock()
                        preview == null -> Text("Couldn't work out the results.")
                        else -> preview.students.forEach { Text("${it.studentName}: ${it.line} · ${it.percentage}%") }
                    }
                    // The reason field appears only when the class already counts as finalized, so
                    // a reason is collected only for finalizing again.
                    if (state.runFor(klass.classId) != null) {
                        AppTextField(
                            value = state.finalizeReason, label = "Reason",
                            onValueChange = { viewModel.onIntent(ExamDetailIntent.FinalizeReasonChanged(it)) },
                        )
                    }
                    state.errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                }
            },
        )
    }
}

/**
 * Shows a value in large bold text above a small muted label, used for each figure in the summary
 * row.
 */
@Composable
private fun PaneStat(value: String, label: String) {
    Column {
        Text(value, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
        Text(
            label,
            style = MaterialTheme.typography.labelSmall,
            fontWeight = FontWeight.SemiBold,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/**
 * One clickable class row: name and status text on the left, and a small progress bar on the right
 * when marks are expected.
 */
@Composable
private fun PaneClassRow(
    readiness: ClassReadiness,
    finalized: Boolean,
    onClick: () -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(
                readiness.name,
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.SemiBold,
            )
            // Checks run in priority order: a class with no papers never shows a count, and a
            // finalized class with 3 marks missing still shows "3 missing" rather than
            // "Finalized".
            val state = when {
                readiness.hasNoPapers -> "No subjects set up"
                readiness.missing > 0 -> "${readiness.missing} missing"
                finalized -> "Finalized"
                else -> "All marks in"
            }
            Text(
                state,
                color = if (readiness.hasNoPapers) scheme.error else scheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // As in the summary, the bar is skipped when nothing is expected, and the fraction is
        // clamped to the range 0 to 1.
        if (readiness.expected > 0) {
            Spacer(Modifier.size(10.dp))
            LinearProgressIndicator(
                progress = {
                    (readiness.entered.toFloat() / readiness.expected).coerceIn(0f, 1f)
                },
                modifier = Modifier.size(52.dp, 5.dp).clip(RoundedCornerShape(3.dp)),
            )
        }
    }
}

/** The exam's share and result format, or null when there is nothing to say. */
private fun subtitleFor(exam: Exam): String? = examLine(exam.weightPercent, exam.resultFormat).ifBlank { null }
