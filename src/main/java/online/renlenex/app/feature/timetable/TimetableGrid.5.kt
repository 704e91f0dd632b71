package online.renlenex.app.feature.timetable

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

// One period cell: its label and start time, its title and subtitle and, while
// editing, an arrow. Tapping the row while editing reports the slot id.
@Composable
private fun PeriodRow(
    cell: GridCell,
    editing: Boolean,
    onCell: (Long) -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    // Read once, so the background and the title colour agree on whether there is a clash.
    val clash = cell.clash
    // Padding comes last, so the tap target, the clash background and the change bar all span the
    // full row, padding included. Clicks are attached only while editing.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (editing) Modifier.clickable { onCell(cell.slot.id) } else Modifier)
            .background(if (clash != null) scheme.errorContainer else Color.Transparent)
            .then(if (cell.changed) Modifier.leadingChangeBar() else Modifier)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The period identity: its label and the time it starts.
        Column(modifier = Modifier.widthIn(min = 72.dp)) {
            // The label may wrap to two lines, then ellipsizes. The 72dp minimum keeps titles
            // lined up when labels are short.
            Text(
                text = cell.slot.label,
                style = MaterialTheme.typography.labelLarge,
                fontWeight = FontWeight.SemiBold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                text = cell.slot.startTime,
                style = MaterialTheme.typography.bodySmall,
                color = scheme.onSurfaceVariant,
            )
        }

        // Weight gives this column the leftover width, so the arrow stays at the row's end.
        Column(modifier = Modifier.weight(1f)) {
            // Local copy lets the null check smart-cast the title to a String.
            val title = cell.title
            if (title == null) {
                // The add prompt shows only while editing, since only then does tapping do
                // anything.
                Text(
                    text = if (editing) "Tap to add" else "—",
                    color = scheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyLarge,
                )
            } else {
                Text(
                    text = title,
                    color = if (clash != null) scheme.onErrorContainer else scheme.onSurface,
                    fontWeight = FontWeight.Medium,
                    style = MaterialTheme.typography.bodyLarge,
                )
                SubtitleLine(cell, MaterialTheme.typography.bodyMedium)
            }
        }

        if (editing) {
            // Decorative only, since the whole row is the tap target.
            Icon(
                Icons.AutoMirrored.Outlined.KeyboardArrowRight,
                contentDescription = null,
                tint = scheme.onSurfaceVariant,
            )
        }
    }
}
