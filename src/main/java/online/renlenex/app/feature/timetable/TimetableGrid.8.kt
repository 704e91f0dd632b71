package online.renlenex.app.feature.timetable

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import online.renlenex.app.theme.extendedColors

/** One timetable grid cell: background, change bar, border, click handling, title and subtitle line. */
@Composable
private fun GridCellBox(
    cell: GridCell,
    editing: Boolean,
    onCell: (Long) -> Unit,
    modifier: Modifier = Modifier,
) {
    val scheme = MaterialTheme.colorScheme
    // A clash takes priority over the edit highlight, so the error background always wins.
    val background = when {
        cell.clash != null -> scheme.errorContainer
        cell.editing -> scheme.surfaceContainerHigh
        else -> Color.Transparent
    }
    // The editing parameter decides whether the cell is clickable and shows the "+" placeholder.
    // The cell's own editing flag only affects its colours.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .background(background)
            .then(if (cell.changed) Modifier.leadingChangeBar() else Modifier)
            .then(
                when {
                    // Only one border is drawn, picked in this order: clash, then the cell being
                    // edited, then needsAttention. A cell that clashes while being edited shows
                    // just the error border.
                    cell.clash != null -> Modifier.border(2.dp, scheme.error)
                    cell.editing -> Modifier.border(2.dp, scheme.primary)
                    cell.needsAttention -> Modifier.border(
                        1.dp,
                        MaterialTheme.extendedColors.tints.amber.onColorContainer.copy(alpha = 0.7f),
                        RoundedCornerShape(6.dp),
                    )
                    else -> Modifier
                },
            )
            .then(if (editing) Modifier.clickable { onCell(cell.slot.id) } else Modifier)
            .padding(horizontal = 6.dp, vertical = 10.dp),
        contentAlignment = Alignment.Center,
    ) {
        val title = cell.title
        // An empty cell shows "+" in edit mode and nothing otherwise.
        if (title == null) {
            if (editing) Text("+", color = scheme.onSurfaceVariant, style = MaterialTheme.typography.bodyLarge)
        } else {
            val titleColor = when {
                // The clash colour is checked before muted, so the text stays readable on the
                // error background.
                cell.clash != null -> scheme.onErrorContainer
                cell.muted -> scheme.onSurfaceVariant
                else -> scheme.onSurface
            }
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(
                    title,
                    color = titleColor,
                    fontWeight = if (cell.muted) FontWeight.Normal else FontWeight.Medium,
                    textAlign = TextAlign.Center,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.bodyMedium,
                )
                SubtitleLine(cell, MaterialTheme.typography.bodySmall)
            }
        }
    }
}
