/*
 * Renders a month of attendance as a Monday-first grid of colored day cells, plus a row of monthly
 * totals. MonthCalendar works out the month's length and leading blank cells from the given date
 * and lays out week rows. For each day it looks up a status and a closed flag by ISO date string
 * and hands them to DayCell, which picks its colors through attendanceStatusColors.
 * calendarWidthCap limits the grid's width and scales it up with the font scale. The previews feed
 * a fixed month of sample statuses through the same composables.
 */
package online.renlenex.app.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.isoDayNumber
import kotlinx.datetime.minus
import kotlinx.datetime.plus
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.preview.FontScalePreviews

/**
 * Indexed by monthNumber - 1, so month 1 maps to index 0.
 */
val MONTH_NAMES = listOf(
    "January", "February", "March", "April", "May", "June",
    "July", "August", "September", "October", "November", "December",
)

/** "September 2026". */
fun monthLabel(month: LocalDate): String = "${MONTH_NAMES[month.monthNumber - 1]} ${month.year}"

val AttendancePresent = Color(0xFF1A9D6A)

/** Maps an attendance status to a (container, content) rendering for a calendar day cell. */
@Composable
fun attendanceStatusColors(status: String?): Pair<Color, Color?> {
    val cs = MaterialTheme.colorScheme
    val tints = MaterialTheme.extendedColors.tints
    // Statuses are matched as exact strings, and ON_LEAVE and LEAVE share one tint. A null or
    // unrecognized status returns a transparent container and a null content color, which leaves
    // DayCell to choose the text color.
    return when (status) {
        "PRESENT" -> tints.teal.colorContainer to tints.teal.onColorContainer
        "LATE" -> tints.amber.colorContainer to tints.amber.onColorContainer
        "ABSENT" -> cs.errorContainer to cs.onErrorContainer
        "HALF_DAY" -> tints.navy.colorContainer to tints.navy.onColorContainer
        "ON_LEAVE", "LEAVE" -> tints.plum.colorContainer to tints.plum.onColorContainer
        "WEEK_OFF" -> cs.surfaceContainerHigh to cs.onSurfaceVariant
        else -> Color.Transparent to null
    }
}

val CALENDAR_MAX_WIDTH = 400.dp

/** Width cap for the grid; grows with the font scale but never shrinks below [CALENDAR_MAX_WIDTH]. */
@Composable
fun calendarWidthCap(): Dp = CALENDAR_MAX_WIDTH * LocalDensity.current.fontScale.coerceAtLeast(1f)

/**
 * A month of daily statuses (yyyy-MM-dd -> PRESENT/ABSENT/LATE/HALF_DAY/ON_LEAVE/LEAVE/WEEK_OFF)
 * rendered as a colored month grid, centered and capped to [calendarWidthCap].
 * Days with no status stay neutral.
 */
@Composable
fun MonthCalendar(
    month: LocalDate,
    statusByDate: Map<String, String>,
    modifier: Modifier = Modifier,
    closedByDate: Map<String, String> = emptyMap(),
) {
    val cs = MaterialTheme.colorScheme
    // Assumes month is the first day of its month. For the first of February in a non-leap year,
    // adding one month gives the first of March, and one day earlier is the 28th, so daysInMonth
    // is 28. Any later day would shift the result.
    val daysInMonth = month.plus(1, DateTimeUnit.MONTH).minus(1, DateTimeUnit.DAY).day
    // isoDayNumber runs from 1 for Monday to 7 for Sunday. A month that starts on a Sunday
    // therefore gets 6 blank cells.
    val leadingBlanks = month.dayOfWeek.isoDayNumber - 1 // Monday-first
    val cap = calendarWidthCap()
    // The full-width Box centers the grid once the width cap is reached.
    Box(modifier.fillMaxWidth(), contentAlignment = Alignment.TopCenter) {
        Column(Modifier.widthIn(max = cap), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
                // The header cells use the same weight and spacing as the day cells, so the labels
                // line up with the columns.
                listOf("M", "T", "W", "T", "F", "S", "S").forEach { dow ->
                    Text(
                        dow,
                        modifier = Modifier.weight(1f),
                        style = MaterialTheme.typography.labelSmall,
                        color = cs.onSurfaceVariant,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                        maxLines = 1,
                    )
                }
            }
            // Rounds up to whole weeks. With 6 blanks and 31 days, (6 + 31 + 6) / 7 = 6 rows.
            val weeks = (leadingBlanks + daysInMonth + 6) / 7
            repeat(weeks) { week ->
                Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
                    repeat(7) { col ->
                        val day = week * 7 + col - leadingBlanks + 1
                        if (day in 1..daysInMonth) {
                            // LocalDate.toString yields yyyy-MM-dd, so keys in both maps must use
                            // that exact format.
                            val date = LocalDate(month.year, month.month, day).toString()
                            DayCell(
                                day,
                                statusByDate[date],
                                closed = closedByDate.containsKey(date),
                                Modifier.weight(1f),
                            )
                        } else {
                            // A weighted Spacer keeps all seven columns the same width in partial
                            // first and last weeks.
                            Spacer(Modifier.weight(1f))
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun DayCell(day: Int, status: String?, closed: Boolean, modifier: Modifier) {
    val cs = MaterialTheme.colorScheme
    val (statusBg, statusFg) = attendanceStatusColors(status)
    // Closed days without a status get a faint error tint.
    val bg = when {
        status != null -> statusBg
        closed -> cs.errorContainer.copy(alpha = 0.4f)
        else -> statusBg
    }
    // Picks the text color in order: the status content color, then onErrorContainer for closed
    // days, then null. Null selects the faded default below.
    val onBg = statusFg ?: if (closed) cs.onErrorContainer else null
    Box(
        modifier = modifier.aspectRatio(1f).clip(RoundedCornerShape(8.dp)).background(bg),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            day.toString(),
            style = MaterialTheme.typography.labelMedium,
            color = onBg ?: cs.onSurfaceVariant.copy(alpha = 0.55f),
            fontWeight = if (status != null) FontWeight.Bold else FontWeight.Normal,
            maxLines = 1,
        )
    }
}

/** Present / Absent / Late (+ optional Leave) monthly totals. */
@Composable
fun AttendanceTotals(present: Int, absent: Int, late: Int, modifier: Modifier = Modifier, leave: Int? = null) {
    val cs = MaterialTheme.colorScheme
    Row(modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
        val tints = MaterialTheme.extendedColors.tints
        TotalCell("Present", present, tints.teal.onColorContainer, Modifier.weight(1f))
        TotalCell("Absent", absent, tints.amber.onColorContainer, Modifier.weight(1f))
        TotalCell("Late", late, tints.amber.onColorContainer, Modifier.weight(1f))
        // The Leave cell is added only when leave is non-null, so the row splits into three or
        // four equal columns.
        if (leave != null) TotalCell("Leave", leave, tints.plum.onColorContainer, Modifier.weight(1f))
    }
}

@Composable
private fun TotalCell(label: String, count: Int, color: Color, modifier: Modifier) {
    // Shows the count above its label, and the label may wrap to two lines.
    Column(modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(count.toString(), style = MaterialTheme.typography.titleMedium, color = color, fontWeight = FontWeight.ExtraBold, maxLines = 1)
        Text(label, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center, maxLines = 2)
    }
}

private val PREVIEW_MONTH = LocalDate(2026, 8, 1)
/**
 * Only days 1 to 22 get a status, so the rest of the preview month stays neutral. Day 9 falls on
 * WEEK_OFF here (9 % 7 == 2), so the closed entry the previews pass for it is hidden by the status
 * colors.
 */
private val PREVIEW_STATUSES = (1..22).associate { d ->
    val date = "2026-08-" + d.toString().padStart(2, '0')
    date to when {
        // The when takes the first matching branch, so the three named days are fixed before the
        // modulo rule applies.
        d == 7 -> "ABSENT"; d == 13 -> "ON_LEAVE"; d == 20 -> "HALF_DAY"
        d % 7 == 2 || d % 7 == 3 -> "WEEK_OFF"; else -> "PRESENT"
    }
}

// Month grid with totals.
@FontScalePreviews
@Composable
private fun MonthCalendarPreview() = AppTheme(false) {
    // The preview column is capped at 400 dp, which matches the base width cap at a font scale of
    // 1.
    Column(Modifier.widthIn(max = 400.dp)) {
        Text(monthLabel(PREVIEW_MONTH), style = MaterialTheme.typography.titleMedium)
        MonthCalendar(
            PREVIEW_MONTH, PREVIEW_STATUSES,
            closedByDate = mapOf("2026-08-09" to "Student leave"),
        )
        // These totals are fixed numbers and are not counted from PREVIEW_STATUSES.
        AttendanceTotals(present = 16, absent = 1, late = 2, leave = 2)
    }
}

// Wide-pane preview: same composable → reflows to the width cap.
@Preview(widthDp = 900)
@Composable
private fun MonthCalendarWidePanePreview() = AppTheme(false) {
    // The 900 dp canvas is wider than the column cap, so the calendar fills the capped column
    // rather than the whole pane.
    Column(Modifier.widthIn(max = 400.dp)) {
        Text(monthLabel(PREVIEW_MONTH), style = MaterialTheme.typography.titleMedium)
        MonthCalendar(
            PREVIEW_MONTH, PREVIEW_STATUSES,
            closedByDate = mapOf("2026-08-09" to "Student leave"),
        )
        AttendanceTotals(present = 16, absent = 1, late = 2, leave = 2)
    }
}

// Student mode — same grid.
@Preview(widthDp = 360)
@Composable
private fun MonthCalendarStudentPreview() = AppTheme(true) {
    Column(Modifier.widthIn(max = 400.dp)) {
        Text(monthLabel(PREVIEW_MONTH), style = MaterialTheme.typography.titleMedium)
        // closedByDate is omitted here, so the default empty map applies and no cell gets the
        // closed tint.
        MonthCalendar(PREVIEW_MONTH, PREVIEW_STATUSES)
        AttendanceTotals(present = 16, absent = 1, late = 2, leave = 2)
    }
}
