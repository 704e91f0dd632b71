package online.renlenex.app.feature.exams

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import online.renlenex.app.core.navigation.effectiveWidth

val ROLL_COLUMN_MIN_WIDTH = 320.dp
val PANEL_WIDTH = 320.dp

/** Which shape the sheet takes at [width], including the font scale folded into stored widths. */
fun marksPaneFor(width: Dp, fontScale: Float): MarksPane {
    val w = effectiveWidth(width, fontScale)
    return when {
        // Effective widths of at least 960dp dock the panel, 640dp gives rows, and anything
        // narrower stacks.
        w >= PANEL_WIDTH + ROLL_COLUMN_MIN_WIDTH * 2 -> MarksPane.RowsWithPanel
        w >= ROLL_COLUMN_MIN_WIDTH * 2 -> MarksPane.Rows
        else -> MarksPane.Stacked
    }
}

@Composable
fun marksPaneFor(width: Dp): MarksPane = marksPaneFor(width, LocalDensity.current.fontScale)

/** How many columns the roster should use, between 1 and 3. */
fun rollColumnsFor(width: Dp, fontScale: Float): Int {
    val pane = marksPaneFor(width, fontScale)
    if (pane == MarksPane.Stacked) return 1

    val w = effectiveWidth(width, fontScale)

    // Width left once the docked panel is taken out.
    val usableWidth = when (pane) {
        MarksPane.RowsWithPanel -> w - PANEL_WIDTH
        else -> w
    }

    // Each column must be at least ROLL_COLUMN_MIN_WIDTH.
    return (usableWidth / ROLL_COLUMN_MIN_WIDTH).toInt().coerceIn(1, 3)
}

@Composable
fun rollColumnsFor(width: Dp): Int = rollColumnsFor(width, LocalDensity.current.fontScale)

/** Distributes a student list into reading-order (top-to-bottom, then left-to-right) columns. */
fun <T> List<T>.inColumns(count: Int): List<List<T>> =
    if (count <= 1 || isEmpty()) listOf(this) else chunked((size + count - 1) / count)
