package online.renlenex.app.feature.exams

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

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
    val ok = problem == null
    // The `!!` is only reached when ok is false, which means problem is non-null. The parts total
    // goes through trimNumber and the exam total through whole.
    Text(
        if (ok) "\u2713 Parts total ${trimNumber(state.partsTotal)} = ${whole(state.total)}" else problem!!,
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
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Compact cards drop the Type column, so its label must go too.
        if (pane != ExamPane.Compact) {
            Text(
                "Type",
                modifier = Modifier.width(TYPE_FIELD),
                color = scheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
            // This gap belongs to the Type column, so it is dropped with it on Compact.
            Spacer(Modifier.size(10.dp))
        }
        Text(
            "Name",
            modifier = Modifier.weight(1f),
            color = scheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall,
        )
        // The header labels stay over the row fields only while these widths and gaps match the
        // row layout.
        Spacer(Modifier.size(8.dp))
        MarkHeading("Max")
        Spacer(Modifier.size(6.dp))
        MarkHeading("Min")
        Spacer(Modifier.size(26.dp))
    }
}

/**
 * Centred within MARK_FIELD, the same width as the Max and Min fields, so each heading sits over
 * its field.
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
