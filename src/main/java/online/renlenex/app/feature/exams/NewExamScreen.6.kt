package online.renlenex.app.feature.exams

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.SchoolClass
import online.renlenex.app.domain.model.Subject

/**
 * Card for one selected class: shows whether the class follows the exam defaults or has its own
 * marks, and a button that switches between the two.
 */
@Composable
private fun ClassTotalsCard(
    state: NewExamState,
    klass: SchoolClass,
    onIntent: (NewExamIntent) -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    // This one flag drives the subtitle, the button label and whether the per-paper rows appear,
    // so all three always agree.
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
                        klass.displayName, style = MaterialTheme.typography.titleSmall,
                        color = scheme.onSurface, fontWeight = FontWeight.SemiBold,
                    )
                    Text(
                        if (own) "Custom marks for this class" else "Using exam defaults",
                        style = MaterialTheme.typography.labelMedium,
                        color = scheme.onSurfaceVariant,
                    )
                }
                // Sends the same toggle intent in both states; the label above tells the user
                // which way it will flip.
                TextButton(onClick = { onIntent(NewExamIntent.ToggleClassOverride(klass.id)) }) {
                    Text(if (own) "Remove custom marks" else "Use custom marks")
                }
            }
            // Per-paper mark rows appear only for an overridden class; a class on defaults shows
            // just the header row.
            if (own) {
                HorizontalDivider(color = scheme.outlineVariant.copy(alpha = 0.4f))
                Column(Modifier.padding(horizontal = 14.dp, vertical = 8.dp)) {
                    // One row per paper draft of this class. The value is looked up by subject id,
                    // so it is null when the class has no mark for that subject yet. Edits go out
                    // keyed by both class id and subject id, and these rows never offer a marks
                    // breakdown.
                    state.draftsFor(klass.id).forEach { paper ->
                        PaperMarksRow(
                            paper = paper,
                            value = state.subjectMarks(klass.id)[paper.subjectId],
                            sentinels = state.sentinels,
                            scheme = scheme,
                            prominent = false,
                            onTotalChange = {
                                onIntent(
                                    NewExamIntent.SetSubjectMarks(
                                        klass.id, paper.subjectId, it,
                                    ),
                                )
                            },
                            breakdownPartsFor = emptyList(),
                            breakdownSplit = null,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Pill-shaped chip. The 999.dp radius is larger than any chip height, so both ends are fully
 * rounded.
 */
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

/**
 * Choice of how resit marks are recorded for this exam:
 *  - [ResitMode.SUBJECT] → a resit mark per subject.
 *  - [ResitMode.TOTAL] → a resit total for the exam.
 *  - [ResitMode.PAPER] → resit marks paper-wise.
 */
@Composable
fun ResitSection(state: NewExamState, onIntent: (NewExamIntent) -> Unit) {
    val scheme = MaterialTheme.colorScheme
    // A grouped well for the resit controls, offset from the surrounding card surface.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = scheme.surfaceContainerHigh,
    ) {
        Column(Modifier.padding(horizontal = 12.dp, vertical = 10.dp)) {
            // Each option compares against the single resitMode value, so exactly one option shows
            // as selected at a time.
            RuleOption(
                label = "Record a single resit mark per subject",
                selected = state.resitMode == ResitMode.SUBJECT,
                onClick = { onIntent(NewExamIntent.SetResitMode(ResitMode.SUBJECT)) },
            )
            RuleOption(
                label = "Record a total resit mark for this exam",
                selected = state.resitMode == ResitMode.TOTAL,
                onClick = { onIntent(NewExamIntent.SetResitMode(ResitMode.TOTAL)) },
            )
            RuleOption(
                label = "Record resit marks paper-wise (then set the parts)",
                selected = state.resitMode == ResitMode.PAPER,
                onClick = { onIntent(NewExamIntent.SetResitMode(ResitMode.PAPER)) },
            )
        }
    }
}

@Composable
private fun RuleOption(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    // The whole row is clickable and the RadioButton gets the same callback, so tapping the label
    // or the button sends the same intent. Clip comes before clickable so the ripple is rounded.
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
    drafts = listOf(
        PaperDraft(1L, "English"),
        PaperDraft(2L, "Mathematics"),
    ),
    classes = listOf(
        SchoolClass(1L, "Class 1", null, sessionLabel = "2026-27"),
        SchoolClass(2L, "Class 2", null, sessionLabel = "2026-27"),
        SchoolClass(10L, "Class 10", "B", sessionLabel = "2026-27"),
    ),
    overrides = overrides,
    openOverride = open,
)
