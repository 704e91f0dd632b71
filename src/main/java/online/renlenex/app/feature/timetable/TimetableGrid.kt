package online.renlenex.app.feature.timetable

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * A weekly timetable grid: a header for [days], then one row per entry in [rows],
 * with a divider between consecutive rows. [editing] and [onCell] are passed on to each row.
 */
@Composable
fun WeekGrid(
    days: List<Int>,
    rows: List<TimetableRow>,
    editing: Boolean,
    onCell: (Long) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Read once outside the loop so every divider uses the same color.
    val scheme = MaterialTheme.colorScheme
    Column(modifier = modifier.fillMaxWidth()) {
        GridHeader(days)
        rows.forEachIndexed { rowIndex, row ->
            GridRow(row, days, rowIndex, editing, onCell)
            // With a single row, the only row is also the last, so no divider is drawn; an empty
            // list draws just the header.
            if (rowIndex < rows.lastIndex) {
                HorizontalDivider(color = scheme.surfaceVariant)
            }
        }
    }
}
