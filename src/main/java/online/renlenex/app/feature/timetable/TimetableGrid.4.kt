package online.renlenex.app.feature.timetable

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun PairGrid(
    days: List<Int>,
    rows: List<TimetableRow>,
    editing: Boolean,
    onCell: (Long) -> Unit,
    modifier: Modifier = Modifier,
) {
    val scheme = MaterialTheme.colorScheme
    Column(modifier = modifier) {
        GridHeader(days)
        rows.forEachIndexed { index, row ->
            GridRow(row, days, index, editing, onCell)
            // Dividers go only between rows, so none follows the last row and an empty list draws
            // none.
            if (index < rows.lastIndex) HorizontalDivider(color = scheme.surfaceVariant)
        }
    }
}

@Composable
fun DayList(
    cells: List<GridCell>,
    editing: Boolean,
    onCell: (Long) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Read here because the LazyColumn content lambda is not composable and cannot read the theme
    // itself.
    val scheme = MaterialTheme.colorScheme
    LazyColumn(modifier = modifier) {
        dayListContent(cells, editing, onCell, scheme, this)
    }
}
