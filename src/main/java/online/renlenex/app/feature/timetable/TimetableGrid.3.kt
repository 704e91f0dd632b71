package online.renlenex.app.feature.timetable

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import online.renlenex.app.ui.component.appNavyInk

/**
 * A thin full-height vertical divider between grid columns.
 */
@Composable
private fun ColumnRule() {
    Box(
        Modifier
            .width(1.dp)
            .fillMaxHeight()
            .background(MaterialTheme.colorScheme.surfaceVariant),
    )
}

/**
 * Each entry in days becomes one chip and is passed back unchanged to onSelect. A selected value
 * missing from days highlights no chip, and a repeated day draws repeated chips.
 */
@Composable
fun DayChips(
    days: List<Int>,
    selected: Int,
    /** The real current weekday, marked on its chip. */
    today: Int? = null,
    onSelect: (Int) -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    // Padding sits inside the scroll, so the edge gaps scroll with the chips rather than staying
    // fixed.
    Row(
        Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = 12.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top,
    ) {
        days.forEach { d ->
            val on = d == selected
            // Clipping before clickable keeps the press ripple inside the rounded corners.
            Surface(
                modifier = Modifier
                    .clip(RoundedCornerShape(12.dp))
                    .clickable { onSelect(d) },
                shape = RoundedCornerShape(12.dp),
                color = if (on) appNavyInk() else scheme.surface,
                contentColor = if (on) scheme.surface else scheme.onSurface,
                border = BorderStroke(1.dp, if (on) appNavyInk() else scheme.outlineVariant),
            ) {
                Column(
                    Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // Each day is used as an index into DAY_SHORT, so it must lie within its
                    // range. With today null, no chip gets the check mark.
                    Text(
                        if (d == today) "${DAY_SHORT[d]} ✓" else DAY_SHORT[d],
                        style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.Bold),
                    )
                }
            }
        }
    }
}
