package online.renlenex.app.feature.exams

import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.MarksRosterEntry
import online.renlenex.app.ui.component.AppMarkBox
import online.renlenex.app.ui.component.AppMarkBoxTone

/** Width of one mark field. */
private val MARK_FIELD_WIDTH = 96.dp

@Composable
private fun RollNumber(entry: MarksRosterEntry, index: Int) {
    Text(
        text = entry.rollNo ?: index.toString(),
        modifier = Modifier.width(24.dp),
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

@Composable
private fun RunningTotal(total: Pair<String?, String>) {
    val (text, max) = total
    // A null total renders as "— /100" in muted, normal-weight text; a value renders as "42 /100",
    // semi-bold.
    val hasTotal = text != null
    Text(
        text = "${text ?: "—"} /$max",
        style = MaterialTheme.typography.bodySmall,
        color = if (hasTotal) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.onSurfaceVariant,
        fontWeight = if (hasTotal) FontWeight.SemiBold else FontWeight.Normal,
    )
}

/**
 * One marks field over the shared [AppMarkBox]: an absent value shows "AB" as the placeholder and
 * cannot be edited, a validation error gets the `Error` tone, and a mark below the pass mark the
 * `Warning` tone.
 */
@Composable
private fun MarkField(
    value: MarkValue,
    error: String?,
    last: Boolean,
    onMarks: (String) -> Unit,
    modifier: Modifier = Modifier,
    editable: Boolean = true,
    belowPass: Boolean = false,
    width: Dp = MARK_FIELD_WIDTH,
) {
    // An absent value keeps the field disabled even when editable is true. Only the last field
    // gets Done on the keyboard; every other field gets Next.
    AppMarkBox(
        value = value.marks,
        onValueChange = onMarks,
        placeholder = if (value.isAbsent) "AB" else "—",
        width = width,
        modifier = modifier,
        enabled = editable && !value.isAbsent,
        tone = when {
            // Error is checked first, so a mark that fails validation and is also below the pass
            // mark shows the Error tone, not Warning.
            error != null -> AppMarkBoxTone.Error
            belowPass -> AppMarkBoxTone.Warning
            else -> AppMarkBoxTone.Normal
        },
        imeAction = if (last) ImeAction.Done else ImeAction.Next,
    )
}
