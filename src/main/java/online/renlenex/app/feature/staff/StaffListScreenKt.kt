package online.renlenex.app.feature.staff

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import online.renlenex.app.core.navigation.fitsStatTiles

/**
 * Lays out the staff stat tiles as a grid of up to four tiles per row, falling back
 * to two or one per row when the available width is too narrow.
 */
@Composable
private fun BoxWithConstraintsScope.StaffTileGrid(tiles: List<@Composable (Modifier) -> Unit>) {
    val width = maxWidth
    val perRow = when {
        // Four per row needs both this check and the 716.dp minimum below; otherwise the count
        // drops to two or one.
        !width.fitsStatTiles(4) -> if (width.fitsStatTiles(2)) 2 else 1
        // Four 170.dp tiles plus the three 12.dp gaps between them.
        width >= 170.dp * 4 + 36.dp -> 4
        width.fitsStatTiles(2) -> 2
        else -> 1
    }
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // perRow is never below 1, so chunked cannot throw. The last row may hold fewer tiles,
        // which then stretch wider, since every tile has weight 1f.
        for (row in tiles.chunked(perRow)) {
            // Intrinsic min height with fillMaxHeight gives every tile in a row the tallest tile's
            // height.
            Row(
                modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Min),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) { row.forEach { tile -> tile(Modifier.weight(1f).fillMaxHeight()) } }
        }
    }
}

private fun statusChipSelected(onIntent: (StaffListIntent) -> Unit, value: String) =
    onIntent(StaffListIntent.StatusFilterChanged(value))
