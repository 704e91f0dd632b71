package online.renlenex.app.feature.timetable

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.PeriodSlot
import online.renlenex.app.domain.model.dayShortName
import online.renlenex.app.theme.extendedColors

@Composable
private fun SubtitleLine(cell: GridCell, subStyle: TextStyle) {
    val c = MaterialTheme.colorScheme
    val amber = MaterialTheme.extendedColors.tints.amber
    // Order sets precedence: a clash wins, then a subtitle, then the warning. When none apply,
    // nothing is shown.
    when {
        cell.clash != null -> Text(
            cell.subtitle ?: "",
            style = subStyle,
            color = c.onErrorContainer,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        cell.subtitle != null -> Text(
            cell.subtitle,
            style = subStyle,
            color = c.onSurfaceVariant,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        cell.needsAttention -> Text(
            "no teacher yet",
            style = subStyle,
            color = amber.onColorContainer,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * The cell's leading "you changed this" bar, drawn behind the content in the primary colour.
 */
@Composable
private fun Modifier.leadingChangeBar(): Modifier {
    val barColor = MaterialTheme.colorScheme.primary
    // Keyed on the colour, so the same draw lambda is reused until the theme colour changes.
    val draw: DrawScope.() -> Unit = remember(barColor) { { leadingChangeBarDraw(barColor, this) } }
    return drawBehind(draw)
}

/** Builds one row per period position found across the given days. */
fun buildTimetableRows(
    days: List<Int>,
    slotsOf: (Int) -> List<PeriodSlot>,
    cellOf: (PeriodSlot, Int) -> GridCell,
): List<TimetableRow> {
    // Positions are pooled from every day, deduplicated and sorted ascending, so a period held on
    // only some days still gets a row.
    val positions = days.flatMap { slotsOf(it) }.map { it.position }.distinct().sorted()
    return positions.mapNotNull { pos ->
        val forDays = days.mapNotNull { d -> slotsOf(d).find { it.position == pos }?.let { d to it } }
        // The first listed day holding this position supplies the row's label and time range;
        // other days' labels are ignored.
        val rep = forDays.firstOrNull()?.second ?: return@mapNotNull null
        TimetableRow(
            pos,
            rep.label,
            rep.timeRange,
            forDays.all { it.second.isBreak },
            forDays.associate { (d, slot) -> d to cellOf(slot, d) },
        )
    }
}

@Composable
private fun DayChipLabel(day: Int, isToday: Int?) {
    val labelStyle = MaterialTheme.typography.labelLarge
    Text(
        if (isToday == day) "${dayShortName(day)} ·" else dayShortName(day),
        style = labelStyle,
        fontWeight = FontWeight.ExtraBold,
        maxLines = 1,
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp),
    )
}
