package online.renlenex.app.feature.timetable

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import online.renlenex.app.theme.extendedColors

@Composable
private fun SlotLabel(label: String, timeRange: String, isBreak: Boolean, modifier: Modifier = Modifier) {
    val cs = MaterialTheme.colorScheme
    val amber = MaterialTheme.extendedColors.tints.amber
    // Background comes before padding, so the colour also covers the padded area. Break rows use
    // the same amber container as BreakBand, so label and band read as one strip.
    Column(
        modifier = modifier
            .fillMaxHeight()
            .background(if (isBreak) amber.colorContainer else cs.surfaceContainerLow)
            .padding(horizontal = 10.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start,
    ) {
        // The label may wrap to two lines and the time range stays on one. Both are cut with an
        // ellipsis when too long.
        Text(label, style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.SemiBold, maxLines = 2, overflow = TextOverflow.Ellipsis)
        Text(timeRange, style = MaterialTheme.typography.bodySmall, color = cs.onSurfaceVariant, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/**
 * Fills a break slot's whole cell with the amber used by break labels.
 */
@Composable
private fun BreakBand(modifier: Modifier = Modifier) {
    val amber = MaterialTheme.extendedColors.tints.amber
    Box(
        modifier = modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .background(amber.colorContainer)
    )
}

/**
 * Fills a slot without a period with surfaceContainerHigh at 45% alpha.
 */
@Composable
private fun NoPeriodCell(modifier: Modifier = Modifier) {
    val cs = MaterialTheme.colorScheme
    Box(
        modifier = modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .background(cs.surfaceContainerHigh.copy(alpha = 0.45f))
    )
}
