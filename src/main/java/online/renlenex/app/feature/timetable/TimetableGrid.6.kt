package online.renlenex.app.feature.timetable

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.PeriodSlot
import online.renlenex.app.theme.extendedColors

@Composable
private fun BreakRow(
    slot: PeriodSlot,
) {
    // Background and text take the container and on-container pair of one amber tint, keeping them
    // matched.
    val amber = MaterialTheme.extendedColors.tints.amber
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(amber.colorContainer)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.Center,
    ) {
        // Shows the label and start time only.
        Text(
            text = "${slot.label} · ${slot.startTime}",
            style = MaterialTheme.typography.labelMedium,
            fontWeight = FontWeight.SemiBold,
            color = amber.onColorContainer,
        )
    }
}

@Composable
private fun HeaderCell(
    text: String,
    modifier: Modifier = Modifier,
    align: TextAlign = TextAlign.Center,
) {
    // The caller's modifier comes first, so its width or weight sets the cell size and this
    // padding sits inside it. One ellipsized line keeps a long header from wrapping taller than
    // its neighbours.
    Text(
        text = text.uppercase(),
        modifier = modifier.padding(horizontal = 8.dp, vertical = 10.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        fontWeight = FontWeight.SemiBold,
        style = MaterialTheme.typography.labelSmall,
        textAlign = align,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
    )
}
