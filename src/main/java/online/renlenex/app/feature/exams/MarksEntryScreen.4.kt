package online.renlenex.app.feature.exams

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.ExamPaper
import online.renlenex.app.domain.model.MarksRosterEntry
import online.renlenex.app.theme.extendedColors

/**
 * One student's row: name, caption and this paper's mark, with the absent toggle and,
 * when editable, the menu of further states. On narrow widths the name sits above the
 * entry controls; otherwise everything shares one line.
 */
@Composable
private fun StudentRow(
    index: Int,
    entry: MarksRosterEntry,
    paper: ExamPaper,
    value: MarkValue,
    total: Pair<String, String>?,
    stacked: Boolean,
    editable: Boolean = true,
    grades: List<String>,
    last: Boolean,
    error: String?,
    previousMarks: String? = null,
    countsAs: ResitOutcome? = null,
    onMarks: (String) -> Unit,
    onGrade: (String) -> Unit,
    onAbsent: () -> Unit,
    onState: (String) -> Unit = {},
    onGrace: () -> Unit = {},
    belowPass: Boolean = false,
    passMarks: String = "",
) {
    val scheme = MaterialTheme.colorScheme
    val amber = MaterialTheme.extendedColors.tints.amber
    // Shared by both layouts. The "below pass" wording is shown only for a student who is not
    // absent, but the amber colour follows belowPass alone. Index 0 shows as "#1".
    val caption: @Composable () -> Unit = {
        Text(
            if (belowPass && !value.isAbsent) "#${index + 1} · below pass ($passMarks)" else "#${index + 1}",
            style = MaterialTheme.typography.labelSmall,
            color = if (belowPass) amber.color else scheme.onSurfaceVariant,
        )
    }
    Column(
        Modifier
            .fillMaxWidth()
            .padding(vertical = if (stacked) 10.dp else 8.dp),
    ) {
        if (stacked) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(
                        entry.fullName,
                        color = scheme.onSurface,
                        fontWeight = FontWeight.ExtraBold,
                        style = MaterialTheme.typography.titleSmall,
                    )
                    caption()
                }
                total?.let { RunningTotal(it) }
            }
            Spacer(Modifier.height(6.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // An excluded state replaces the entry control entirely and takes precedence over
                // a graded-only paper.
                if (value.isExcluded) {
                    ExcludedStamp(value.state, Modifier.weight(1f))
                } else if (paper.gradedOnly) {
                    GradeChooser(
                        value,
                        grades,
                        if (editable) onGrade else remember<(String) -> Unit> { {} },
                        Modifier.weight(1f),
                    )
                } else {
                    // Weighted so the field fills the width left beside the absent toggle and
                    // menu.
                    MarkField(value, error, last, onMarks, Modifier.weight(1f), editable, belowPass, null)
                }
                Spacer(Modifier.size(10.dp))
                AbsentToggle(value.isAbsent, onAbsent, editable)
                // The absent toggle always shows, with its own editable flag, but the
                // further-states menu appears only when editable.
                if (editable) {
                    MoreStates(value, paper.gradedOnly, onState, onGrace)
                }
            }
        } else {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    // Kept to one ellipsized line because the name shares its row with the entry
                    // controls; the stacked layout lets it wrap.
                    Text(
                        entry.fullName,
                        color = scheme.onSurface,
                        fontWeight = FontWeight.ExtraBold,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = MaterialTheme.typography.titleSmall,
                    )
                    caption()
                }
                // The gap follows the total only when a total is present.
                total?.let {
                    RunningTotal(it)
                    Spacer(Modifier.size(8.dp))
                }
                if (value.isExcluded) {
                    // Fixed to MARK_FIELD_WIDTH so the stamp fills the same slot a mark field
                    // would.
                    ExcludedStamp(value.state, Modifier.width(MARK_FIELD_WIDTH))
                } else if (paper.gradedOnly) {
                    GradeChooser(
                        value,
                        grades,
                        if (editable) onGrade else remember<(String) -> Unit> { {} },
                        Modifier.widthIn(min = MARK_FIELD_WIDTH),
                    )
                } else {
                    MarkField(value, error, last, onMarks, Modifier, editable, belowPass)
                }
                Spacer(Modifier.size(8.dp))
                AbsentToggle(value.isAbsent, onAbsent, editable)
                if (editable) {
                    MoreStates(value, paper.gradedOnly, onState, onGrace)
                }
            }
        }
        // Shown beneath the whole row in either layout.
        error?.let {
            Text(it, color = scheme.error, style = MaterialTheme.typography.labelSmall)
        }
        // Shown only when there is something to show; the separator appears only when both parts
        // are present.
        if (previousMarks != null || countsAs != null) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                previousMarks?.let {
                    Text(
                        "First attempt $it",
                        color = scheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
                countsAs?.let {
                    if (previousMarks != null) {
                        Text(
                            " · ",
                            color = scheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                    Text(
                        if (it.passed) "counts as ${it.counts}" else "not cleared — ${it.counts} stands",
                        color = if (it.passed) scheme.primary else scheme.onSurfaceVariant,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
        }
        // Omitted when grace is blank. A non-blank reason is appended, so grace "2" with reason
        // "moderation" reads "+2 grace · moderation".
        value.grace.takeIf { it.isNotBlank() }?.let {
            val why = value.graceReason.takeIf { reason -> reason.isNotBlank() }?.let { reason -> " · $reason" } ?: ""
            Text(
                "+$it grace$why",
                color = scheme.primary,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}
