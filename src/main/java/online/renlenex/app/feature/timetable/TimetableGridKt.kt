package online.renlenex.app.feature.timetable

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.ui.unit.dp

// Lazy list item builder for the day list and the drawing helper for the leading change bar.
private fun LazyListScope.dayListContent(
    cells: List<GridCell>,
    editing: Boolean,
    onCell: (Long) -> Unit,
    scheme: androidx.compose.material3.ColorScheme,
) {
    // Keys must be unique slot ids, since Compose rejects duplicate keys and uses them to keep
    // each row's state when cells reorder.
    items(
        items = cells,
        key = { cell -> cell.slot.id },
    ) { cell ->
        PeriodRow(
            cell = cell,
            editing = editing,
            onCell = onCell,
        )
        // The divider follows every row, including the last.
        HorizontalDivider(color = scheme.outlineVariant)
    }
}

/** A thin change bar drawn at the leading edge of a cell. */
private fun androidx.compose.ui.graphics.drawscope.DrawScope.drawLeadingChangeBar(primary: androidx.compose.ui.graphics.Color) {
    // At density 2.0, 3 dp is 6 px.
    val barWidth = 3.dp.toPx()
    // With no topLeft given, the bar starts at the origin and spans the full height.
    drawRect(
        color = primary,
        size = androidx.compose.ui.geometry.Size(barWidth, size.height),
    )
}
