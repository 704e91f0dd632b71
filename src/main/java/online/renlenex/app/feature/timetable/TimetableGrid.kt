/*
 * Draws a school timetable in Compose in three forms: a week grid, a scrollable row of day chips,
 * and a lazy list of one day's periods. buildTimetableRows turns each day's slot list into
 * TimetableRow values, one per period position. WeekGrid and PairGrid pass those rows through
 * GridHeader and GridRow, and each row becomes either an amber break band or one cell per day.
 * Grid cells and list rows share the same styling rules. A clash outranks other states for
 * background, border and subtitle, and a changed cell gets a leading primary bar. Taps report the
 * slot id through onCell only while editing is true.
 */
package online.renlenex.app.feature.timetable

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowRight
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import online.renlenex.app.core.navigation.SLOT_COL
import online.renlenex.app.domain.model.PeriodSlot
import online.renlenex.app.domain.model.dayShortName
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.appNavyInk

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
    val scheme = MaterialTheme.colorScheme
    Column(modifier = modifier.fillMaxWidth()) {
        GridHeader(days)
        rows.forEachIndexed { rowIndex, row ->
            GridRow(row, days, rowIndex, editing, onCell)
            // Dividers go only between rows, so three rows get two dividers, after indexes 0 and
            // 1, and nothing below the last row.
            if (rowIndex < rows.lastIndex) {
                HorizontalDivider(color = scheme.surfaceVariant)
            }
        }
    }
}


/**
 * Draws the column titles: a fixed "Period" column followed by one centred, equally weighted
 * column per entry in days, in the same order GridRow uses.
 */
@Composable
private fun GridHeader(days: List<Int>) {
    val c = MaterialTheme.colorScheme
    // height(IntrinsicSize.Min) gives the Row a definite height equal to its tallest child, so
    // ColumnRule's fillMaxHeight stretches to exactly the header height.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Min)
            .background(c.surfaceContainerHigh),
    ) {
        // SLOT_COL matches the width SlotLabel gets in GridRow, and both sides give each day
        // weight(1f), so header and body columns line up.
        HeaderCell(text = "Period", modifier = Modifier.width(SLOT_COL), align = TextAlign.Start)
        // A rule comes before every day, including the first. This matches GridRow's rule after
        // the slot label followed by rules between days, so both rows have the same number of
        // rules.
        days.forEachIndexed { _, day ->
            ColumnRule()
            HeaderCell(text = dayShortName(day), modifier = Modifier.weight(1f))
        }
    }
    // The divider under the header is emitted here, so it lands in the caller's Column directly
    // below the header Row.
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
    // Stripes alternate by row index: rows 0, 2 and 4 use surface, and rows 1 and 3 use
    // surfaceContainerLowest.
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
        // A break row ignores row.cells completely and covers all day columns with one weighted
        // band.
        if (row.isBreak) {
            // A full-width Break banner across the day columns.
            BreakBand(modifier = Modifier.weight(1f))
        } else {
            days.forEachIndexed { index, day ->
                if (index > 0) ColumnRule()
                // Cells are keyed by day number. A day with no slot at this position has no entry,
                // so it gets the tinted NoPeriodCell instead of a clickable cell.
                val cell = row.cells[day]
                if (cell == null) {
                    NoPeriodCell(modifier = Modifier.weight(1f))
                } else {
                    GridCellBox(cell = cell, editing = editing, onCell = onCell, modifier = Modifier.weight(1f))
                }
            }
        }
    }
}

/**
 * A thin full-height vertical divider between grid columns.
 */
@Composable
private fun ColumnRule() {
    // fillMaxHeight only matches the row height because the enclosing Rows set
    // height(IntrinsicSize.Min).
    Box(
        Modifier
            .width(1.dp)
            .fillMaxHeight()
            .background(MaterialTheme.colorScheme.surfaceVariant),
    )
}

/**
 * Draws one rounded chip per day in a horizontally scrolling row. Tapping a chip calls onSelect
 * with that day, and the chip equal to selected is drawn filled.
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
                    // The today mark is independent of selection, so a chip can be both filled and
                    // marked. When today is null, no day matches and no chip is marked.
                    Text(
                        if (d == today) "${dayShortName(d)} ✓" else dayShortName(d),
                        style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.Bold),
                    )
                }
            }
        }
    }
}

/**
 * Draws the same header, rows and dividers as WeekGrid, but leaves the width to the given modifier
 * instead of forcing fillMaxWidth.
 */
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
            if (index < rows.lastIndex) HorizontalDivider(color = scheme.surfaceVariant)
        }
    }
}

/**
 * Shows one day's cells as a lazy vertical list of PeriodRow items.
 */
@Composable
fun DayList(
    cells: List<GridCell>,
    editing: Boolean,
    onCell: (Long) -> Unit,
    modifier: Modifier = Modifier,
) {
    // dayListContent is a plain LazyListScope builder and cannot read MaterialTheme itself, so the
    // scheme is read here and passed in.
    val scheme = MaterialTheme.colorScheme
    LazyColumn(modifier = modifier) {
        dayListContent(cells, editing, onCell, scheme)
    }
}

// One period cell: its label and start time, its title and subtitle and, while
// editing, an arrow. Tapping the row while editing reports the slot id.
@Composable
private fun PeriodRow(
    cell: GridCell,
    editing: Boolean,
    onCell: (Long) -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    val clash = cell.clash
    // The modifier order matters. background draws first, then the change bar draws over it, and
    // padding comes last, so the fill, the bar and the tap area all cover the padded space.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (editing) Modifier.clickable { onCell(cell.slot.id) } else Modifier)
            .background(if (clash != null) scheme.errorContainer else Color.Transparent)
            .then(if (cell.changed) Modifier.leadingChangeBar() else Modifier)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The period identity: its label and the time it starts.
        Column(modifier = Modifier.widthIn(min = 72.dp)) {
            Text(
                text = cell.slot.label,
                style = MaterialTheme.typography.labelLarge,
                fontWeight = FontWeight.SemiBold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                text = cell.slot.startTime,
                style = MaterialTheme.typography.bodySmall,
                color = scheme.onSurfaceVariant,
            )
        }

        Column(modifier = Modifier.weight(1f)) {
            val title = cell.title
            // An empty slot reads "Tap to add" only in editing mode, where a tap opens it.
            // Otherwise it shows a dash.
            if (title == null) {
                Text(
                    text = if (editing) "Tap to add" else "—",
                    color = scheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyLarge,
                )
            } else {
                Text(
                    text = title,
                    color = if (clash != null) scheme.onErrorContainer else scheme.onSurface,
                    fontWeight = FontWeight.Medium,
                    style = MaterialTheme.typography.bodyLarge,
                )
                // The subtitle is drawn only under a real title, so an empty slot never shows a
                // clash or "no teacher yet" line.
                SubtitleLine(cell, MaterialTheme.typography.bodyMedium)
            }
        }

        // The trailing arrow appears only while editing, matching when the row is clickable.
        if (editing) {
            Icon(
                Icons.AutoMirrored.Outlined.KeyboardArrowRight,
                contentDescription = null,
                tint = scheme.onSurfaceVariant,
            )
        }
    }
}

/**
 * Draws a break as a single centred amber strip with the slot label and start time.
 */
@Composable
private fun BreakRow(
    slot: PeriodSlot,
) {
    val amber = MaterialTheme.extendedColors.tints.amber
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(amber.colorContainer)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.Center,
    ) {
        Text(
            text = "${slot.label} · ${slot.startTime}",
            style = MaterialTheme.typography.labelMedium,
            fontWeight = FontWeight.SemiBold,
            color = amber.onColorContainer,
        )
    }
}

/**
 * Uppercases the text and keeps it to one ellipsised line. Day headers use the centred default,
 * and only "Period" passes TextAlign.Start.
 */
@Composable
private fun HeaderCell(
    text: String,
    modifier: Modifier = Modifier,
    align: TextAlign = TextAlign.Center,
) {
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

@Composable
private fun SlotLabel(label: String, timeRange: String, isBreak: Boolean, modifier: Modifier = Modifier) {
    val cs = MaterialTheme.colorScheme
    val amber = MaterialTheme.extendedColors.tints.amber
    // fillMaxHeight lets the label background fill the whole row. Break rows use the same amber
    // container colour as BreakBand, so the break reads as one strip across the row.
    Column(
        modifier = modifier
            .fillMaxHeight()
            .background(if (isBreak) amber.colorContainer else cs.surfaceContainerLow)
            .padding(horizontal = 10.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(label, style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.SemiBold, maxLines = 2, overflow = TextOverflow.Ellipsis)
        Text(timeRange, style = MaterialTheme.typography.bodySmall, color = cs.onSurfaceVariant, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

@Composable
private fun BreakBand(modifier: Modifier = Modifier) {
    val amber = MaterialTheme.extendedColors.tints.amber
    // This box has no content. Its size comes only from the weight passed in and from the row's
    // intrinsic height.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .background(amber.colorContainer)
    )
}

@Composable
private fun NoPeriodCell(modifier: Modifier = Modifier) {
    val cs = MaterialTheme.colorScheme
    // A 45% alpha tint marks a day that has no period at this position. An empty slot that exists
    // stays transparent instead.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .background(cs.surfaceContainerHigh.copy(alpha = 0.45f))
    )
}

/** One timetable grid cell: background, change bar, border, click handling, title and subtitle line. */
@Composable
private fun GridCellBox(
    cell: GridCell,
    editing: Boolean,
    onCell: (Long) -> Unit,
    modifier: Modifier = Modifier,
) {
    val scheme = MaterialTheme.colorScheme
    // The cell's own editing flag, for the cell being edited, differs from the editing parameter,
    // which is the screen mode. A clash outranks that flag for the background colour.
    val background = when {
        cell.clash != null -> scheme.errorContainer
        cell.editing -> scheme.surfaceContainerHigh
        else -> Color.Transparent
    }
    Box(
        modifier = modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .background(background)
            .then(if (cell.changed) Modifier.leadingChangeBar() else Modifier)
            .then(
                when {
                    // Only one border is drawn, chosen by precedence. For example, a cell that
                    // clashes and also needs attention gets the 2dp error border, not the amber
                    // one.
                    cell.clash != null -> Modifier.border(2.dp, scheme.error)
                    cell.editing -> Modifier.border(2.dp, scheme.primary)
                    cell.needsAttention -> Modifier.border(
                        1.dp,
                        MaterialTheme.extendedColors.tints.amber.onColorContainer.copy(alpha = 0.7f),
                        RoundedCornerShape(6.dp),
                    )
                    else -> Modifier
                },
            )
            .then(if (editing) Modifier.clickable { onCell(cell.slot.id) } else Modifier)
            .padding(horizontal = 6.dp, vertical = 10.dp),
        contentAlignment = Alignment.Center,
    ) {
        val title = cell.title
        // An empty slot shows "+" only in editing mode and stays blank otherwise.
        if (title == null) {
            if (editing) Text("+", color = scheme.onSurfaceVariant, style = MaterialTheme.typography.bodyLarge)
        } else {
            // Muted titles use the variant colour and Normal weight. A clash still overrides the
            // colour, but muted alone controls the weight.
            val titleColor = when {
                cell.clash != null -> scheme.onErrorContainer
                cell.muted -> scheme.onSurfaceVariant
                else -> scheme.onSurface
            }
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(
                    title,
                    color = titleColor,
                    fontWeight = if (cell.muted) FontWeight.Normal else FontWeight.Medium,
                    textAlign = TextAlign.Center,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.bodyMedium,
                )
                SubtitleLine(cell, MaterialTheme.typography.bodySmall)
            }
        }
    }
}

/**
 * Draws at most one line under a title. The precedence is the clash message, then the subtitle,
 * then "no teacher yet", and nothing is drawn if none apply.
 */
@Composable
private fun SubtitleLine(cell: GridCell, subStyle: TextStyle) {
    val c = MaterialTheme.colorScheme
    val amber = MaterialTheme.extendedColors.tints.amber
    when {
        cell.clash != null -> Text(
            cell.clash,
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
    // The colour is read during composition because the draw lambda runs outside it.
    val barColor = MaterialTheme.colorScheme.primary
    // remember keyed on barColor reuses the same lambda across recompositions until the theme's
    // primary colour changes.
    val draw: DrawScope.() -> Unit = remember(barColor) { { drawLeadingChangeBar(barColor) } }
    return drawBehind(draw)
}

/** Builds one row per period position found across the given days. */
fun buildTimetableRows(
    days: List<Int>,
    slotsOf: (Int) -> List<PeriodSlot>,
    cellOf: (PeriodSlot, Int) -> GridCell,
): List<TimetableRow> {
    // This collects every position used on any day, removes duplicates and sorts them. For
    // example, Mon [1,2,3] and Tue [1,3,4] give rows 1, 2, 3 and 4.
    val positions = days.flatMap { slotsOf(it) }.map { it.position }.distinct().sorted()
    // slotsOf is called again for every day at every position, so it has to return the same list
    // each time. find keeps only the first slot at a position within a day.
    return positions.mapNotNull { pos ->
        val forDays = days.mapNotNull { d -> slotsOf(d).find { it.position == pos }?.let { d to it } }
        // The label and time range come from the first day, in days order, that has this position.
        // Other days' labels for the same position are not shown in the row.
        val rep = forDays.firstOrNull()?.second ?: return@mapNotNull null
        // isBreak is true only when every day holding this position marks it as a break. For
        // example, a break on Mon but a lesson on Tue gives a normal row, where Mon's break slot
        // is drawn as an ordinary cell.
        TimetableRow(
            pos,
            rep.label,
            rep.timeRange,
            forDays.all { it.second.isBreak },
            forDays.associate { (d, slot) -> d to cellOf(slot, d) },
        )
    }
}

/**
 * Appends " ·" to the short day name when isToday equals day. Note that isToday holds a day
 * number, not a flag.
 */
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


// Lazy list item builder for the day list and the drawing helper for the leading change bar.
private fun LazyListScope.dayListContent(
    cells: List<GridCell>,
    editing: Boolean,
    onCell: (Long) -> Unit,
    scheme: androidx.compose.material3.ColorScheme,
) {
    // Keying by slot id keeps item identity stable across updates. Compose requires these keys to
    // be unique within the list.
    items(
        items = cells,
        key = { cell -> cell.slot.id },
    ) { cell ->
        PeriodRow(
            cell = cell,
            editing = editing,
            onCell = onCell,
        )
        // Unlike the grids, this draws a divider after every item, including the last.
        HorizontalDivider(color = scheme.outlineVariant)
    }
}

/** A thin change bar drawn at the leading edge of a cell. */
private fun androidx.compose.ui.graphics.drawscope.DrawScope.drawLeadingChangeBar(primary: androidx.compose.ui.graphics.Color) {
    // The bar is 3dp converted to pixels at the current density. It is drawn from x = 0 across the
    // full height of the drawn area.
    val barWidth = 3.dp.toPx()
    drawRect(
        color = primary,
        size = androidx.compose.ui.geometry.Size(barWidth, size.height),
    )
}
