package online.renlenex.app.feature.exams

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppFlatCard

/**
 * The header action buttons: "Save" while the paper is editable, plus "Submit for review" while
 * the paper is being graded, or "Send back to teacher" when a manager looks at a submitted paper.
 * Neither of the last two appears once the class is published.
 */
@Composable
private fun HeaderActions(
    state: MarksEntryState,
    onIntent: (MarksEntryIntent) -> Unit,
    onSave: () -> Unit,
) {
    val grading = state.paper != null && !state.classPublished && !state.paperSubmitted
    // Never true together with grading, since one needs the paper unsubmitted and the other
    // submitted, so at most one of the two extra buttons shows.
    val reviewing = state.canManage && state.paperSubmitted && !state.classPublished
    if (state.editable) {
        AppButton(
            text = "Save",
            onClick = onSave,
            enabled = state.canSave,
            loading = state.saveState == SaveState.Saving,
            variant = if (grading || reviewing) AppButtonVariant.Secondary else AppButtonVariant.Primary,
            fullWidth = false,
            compact = true,
        )
    }
    if (grading) {
        AppButton(
            text = "Submit for review",
            onClick = { onIntent(MarksEntryIntent.SubmitRequested) },
            enabled = state.paperComplete && !state.reviewing,
            loading = state.reviewing,
            fullWidth = false,
            compact = true,
        )
    } else if (reviewing) {
        AppButton(
            text = "Send back to teacher",
            onClick = { onIntent(MarksEntryIntent.SendBackRequested) },
            enabled = state.canSendBack,
            loading = state.reviewing,
            variant = AppButtonVariant.Secondary,
            fullWidth = false,
            compact = true,
        )
    }
}

/** A label with its value on the right; the value uses onSurface unless [valueColor] is given. */
@Composable
private fun Figure(label: String, value: String, valueColor: Color? = null) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = label,
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Text(
            text = value,
            style = MaterialTheme.typography.bodyMedium,
            color = valueColor ?: MaterialTheme.colorScheme.onSurface,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

/**
 * The paper's progress card. It counts the students whose marks are below the paper's pass
 * marks; graded-only and split papers count none. Nothing is shown without a paper.
 */
@Composable
private fun ProgressCard(
    state: MarksEntryState,
    onJump: () -> Unit,
    onFillAbsent: () -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    val tints = MaterialTheme.extendedColors.tints
    val paper = state.paper ?: return
    // Counts a student only when both the marks and the pass marks parse as numbers, so blank or
    // non-numeric entries never count; marks "35" against pass "40" counts, "40" against "40" does
    // not.
    val below = if (paper.gradedOnly || paper.isSplit()) 0 else {
        // A missing roster counts zero.
        state.roster?.entries.orEmpty().count { e ->
            val valueState = state.valueOf(e.studentId, paper.id)
            val got = valueState.marks.toDoubleOrNull()
            val pass = paper.passMarks.toDoubleOrNull()
            got != null && pass != null && got < pass
        }
    }
    AppFlatCard(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 6.dp),
    ) {
        progressCardContent(scheme, state, below, tints, onJump, onFillAbsent, this)
    }
}
