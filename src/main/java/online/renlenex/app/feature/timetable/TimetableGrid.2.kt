package online.renlenex.app.feature.timetable

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import online.renlenex.app.core.navigation.SLOT_COL
import online.renlenex.app.domain.model.dayShortName

@Composable
private fun GridHeader(days: List<Int>) {
    val c = MaterialTheme.colorScheme
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Min)
            .background(c.surfaceContainerHigh),
    ) {
        HeaderCell(text = "Period", modifier = Modifier.width(SLOT_COL), align = TextAlign.Start)
        // A rule goes before every day, including the first, separating the fixed-width period
        // column from the equal-weight day columns.
        days.forEachIndexed { _, day ->
            ColumnRule()
            HeaderCell(text = dayShortName(day), modifier = Modifier.weight(1f))
        }
    }
    HorizontalDivider(color = c.surfaceVariant)
}

@Composable
private fun GridRow(
    row: TimetableRow,
    days: List<Int>,
    rowIndex: Int,
    editing: Boolean,
    onCell: (Long) -> Unit,
) {
    val c = MaterialTheme.colorScheme
    // Even rows (starting at 0) use surface, odd rows surfaceContainerLowest.
    val stripe = if (rowIndex % 2 == 0) c.surface else c.surfaceContainerLowest
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Min)
            .background(stripe),
    ) {
        SlotLabel(
            label = row.label,
            timeRange = row.timeRange,
            isBreak = row.isBreak,
            modifier = Modifier.width(SLOT_COL),
        )
        ColumnRule()
        if (row.isBreak) {
            // A full-width Break banner across the day columns.
            BreakBand(modifier = Modifier.weight(1f))
        } else {
            // Same rule pattern as GridHeader (one rule after the slot column, then one before
            // every later day), so body columns line up with the header columns.
            days.forEachIndexed { index, day ->
                if (index > 0) ColumnRule()
                val cell = row.cells[day]
                // A day missing from row.cells still gets an equal-weight placeholder, so later
                // columns don't shift left.
                if (cell == null) {
                    NoPeriodCell(modifier = Modifier.weight(1f))
                } else {
                    GridCellBox(cell = cell, editing = editing, onCell = onCell, modifier = Modifier.weight(1f))
                }
            }
        }
    }
}
