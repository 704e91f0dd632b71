/*
 * Draws one month of attendance as a Material card with a header, a body chosen by how much data
 * the summary holds, and a calendar grid. AttendanceSummaryCard reads every count from one
 * AttendanceSummary and picks one of three layouts: an empty-month note, a note with the grid when
 * no marks were counted, or a percentage ring with stat pills above the grid. MonthGrid parses the
 * summary's `to` date to find the month, then turns the day records and closed-day keys into
 * lookups by day of month. DayCell paints each square from those lookups, and CoverageLine adds a
 * footer comparing marks with school days.
 */
package online.renlenex.app.feature.attendance

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.AttendanceDay
import online.renlenex.app.domain.model.AttendanceSummary
import online.renlenex.app.domain.model.ClosedDay
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.theme.scaledByFont
import androidx.compose.material3.Card
import online.renlenex.app.ui.component.calendarWidthCap
import kotlinx.datetime.DatePeriod
import kotlinx.datetime.LocalDate
import kotlinx.datetime.isoDayNumber
import kotlinx.datetime.minus
import kotlinx.datetime.plus

/**
 * One month of attendance as a card: a percentage ring and stat pills above a
 * month grid of day statuses.
 */
@Composable
fun AttendanceSummaryCard(title: String, summary: AttendanceSummary, modifier: Modifier = Modifier) {
    val scheme = MaterialTheme.colorScheme
    // The present colour is a fixed green, not a theme colour, so the ring, its number and the
    // present pill keep the same hue in light and dark schemes.
    val present = Color(0xFF1A9D6A)
    // The percent arrives as text, and text that is not a number counts as 0. For example "90.0"
    // gives 90f and a fraction of 0.9, and "150" is clamped to 1.0.
    val pct = (summary.percent.toFloatOrNull() ?: 0f)
    val fraction = (pct / 100f).coerceIn(0f, 1f)
    Card(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = scheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
    ) {
        Column(Modifier.padding(18.dp)) {
            // Title on the left, month on the right.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    title.uppercase(),
                    color = scheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.weight(1f),
                )
                // monthTitle returns an empty string when `to` does not parse, so the right-hand
                // label is blank rather than the card failing.
                Text(
                    monthTitle(summary.to),
                    color = scheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            when {
                // Nothing recorded yet: don't paint a ring of zeros.
                summary.days.isEmpty() && !summary.hasCoverage -> {
                    Spacer(Modifier.height(12.dp))
                    Text(
                        "No attendance recorded this month.",
                        color = scheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
                // No counted marks: explain why instead of showing a ring.
                summary.marked == 0 -> {
                    Spacer(Modifier.height(12.dp))
                    // The mark count is pluralised by hand, so closedMarks 1 reads "the 1 mark
                    // recorded" and 2 reads "the 2 marks recorded".
                    val note = if (summary.closedMarks > 0) {
                        "No roll call counted this month — the ${summary.closedMarks} " +
                            "${if (summary.closedMarks == 1) "mark" else "marks"} recorded fell on closed days."
                    } else {
                        "The roll hasn't been taken this month."
                    }
                    Text(
                        note,
                        color = scheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    Spacer(Modifier.height(14.dp))
                    // The grid is still drawn with zero counted marks, so closed days and any
                    // uncounted statuses stay visible.
                    MonthGrid(summary.to, summary.days, summary.closedByDate)
                    if (summary.hasCoverage) {
                        Spacer(Modifier.height(12.dp))
                        CoverageLine(summary)
                    }
                }
                else -> {
                    Spacer(Modifier.height(16.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The ring is driven by the parsed percent string, not by the pill counts,
                        // so the two can differ if the summary's fields disagree.
                        PercentRing(fraction, color = present)
                        Spacer(Modifier.width(18.dp))
                        Column(Modifier.weight(1f)) {
                            Text(
                                "${summary.marked} day${if (summary.marked == 1) "" else "s"} marked",
                                style = MaterialTheme.typography.bodyMedium,
                                fontWeight = FontWeight.SemiBold,
                            )
                            Spacer(Modifier.height(10.dp))
                            FlowRow(
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                                verticalArrangement = Arrangement.spacedBy(8.dp),
                            ) {
                                // The present pill is always shown, even at 0. Every other pill
                                // appears only when its count is above zero.
                                StatPill(summary.present, "present", present)
                                if (summary.late > 0) {
                                    StatPill(summary.late, "late", attendanceStatusColor("LATE"))
                                }
                                if (summary.halfDay > 0) {
                                    StatPill(summary.halfDay, "half day", attendanceStatusColor("HALF_DAY"))
                                }
                                if (summary.absent > 0) {
                                    StatPill(summary.absent, "absent", attendanceStatusColor("ABSENT"))
                                }
                                if (summary.off > 0) {
                                    StatPill(summary.off, "leave / off", attendanceStatusColor("LEAVE"))
                                }
                            }
                        }
                    }
                    Spacer(Modifier.height(16.dp))
                    HorizontalDivider(color = scheme.outlineVariant.copy(alpha = 0.4f))
                    Spacer(Modifier.height(14.dp))
                    MonthGrid(summary.to, summary.days, summary.closedByDate)
                    if (summary.hasCoverage) {
                        Spacer(Modifier.height(12.dp))
                        CoverageLine(summary)
                    }
                }
            }
        }
    }
}

/**
 * Where the sample came from: marks counted vs. school days, plus a count of
 * closed days when there are any.
 */
@Composable
private fun CoverageLine(summary: AttendanceSummary) {
    val scheme = MaterialTheme.colorScheme
    // Full roll capture (counted marks cover every school day) is the healthy
    // baseline — only deviations warrant attention.
    val complete = summary.marked >= summary.workingDays
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(scheme.surfaceContainerHighest.copy(alpha = 0.5f))
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Two tones only: onSurfaceVariant for meta, onSurface when it needs attention.
        Text(
            buildString {
                // Example output: marked 14, workingDays 15 and two closed days give "Roll taken
                // on 14 of 15 school days · 2 closed".
                append("Roll taken on ")
                append(summary.marked)
                append(" of ")
                append(summary.workingDays)
                append(" school ")
                append(if (summary.workingDays == 1) "day" else "days")
                // The closed figure is the size of closedDays, not closedMarks, so it counts days
                // rather than marks.
                if (summary.closedDays.isNotEmpty()) {
                    append(" · ")
                    append(summary.closedDays.size)
                    append(" closed")
                }
            },
            color = if (complete) scheme.onSurfaceVariant else scheme.onSurface,
            style = MaterialTheme.typography.bodySmall,
            fontWeight = if (complete) FontWeight.Normal else FontWeight.Medium,
        )
    }
}

/** A thick sweep-gradient ring with the percentage in the centre. */
@Composable
private fun PercentRing(fraction: Float, color: Color) {
    val scheme = MaterialTheme.colorScheme
    val track = scheme.surfaceContainerHighest
    // The outer disc is filled by a sweep gradient, and the inner disc drawn over it leaves only a
    // band. At normal font scale the band is (96 − 74) / 2 = 11dp wide, and both sizes scale
    // together with font size.
    Box(
        Modifier.size(96.dp.scaledByFont()).clip(CircleShape).background(
            Brush.sweepGradient(
                0f to color,
                fraction.coerceIn(0.0001f, 1f) to color,
                fraction.coerceIn(0.0001f, 1f) to track,
                1f to track,
            ),
        ),
        contentAlignment = Alignment.Center,
    ) {
        Box(
            Modifier.size(74.dp.scaledByFont()).clip(CircleShape).background(scheme.surface),
            contentAlignment = Alignment.Center,
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // toInt truncates, so a fraction of 0.905 shows 90%, not 91%.
                Text(
                    "${(fraction * 100).toInt()}%",
                    color = color,
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold,
                )
                Text("present", color = scheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
            }
        }
    }
}

/**
 * A rounded chip showing a dot and "count label" in one colour, with a faint tint of that colour
 * behind it.
 */
@Composable
private fun StatPill(count: Int, label: String, color: Color) {
    Row(
        Modifier
            .clip(RoundedCornerShape(50))
            .background(color.copy(alpha = 0.14f))
            .padding(horizontal = 10.dp, vertical = 5.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.size(7.dp).clip(CircleShape).background(color))
        Spacer(Modifier.width(6.dp))
        // Single-line text keeps labels such as "3 half day" whole. The surrounding FlowRow moves
        // a chip that doesn't fit to the next row instead.
        Text(
            "$count $label",
            color = color,
            style = MaterialTheme.typography.labelMedium,
            fontWeight = FontWeight.SemiBold,
            softWrap = false,
            maxLines = 1,
        )
    }
}

/**
 * Index 0 is Monday, matching the leading-blank count MonthGrid derives from isoDayNumber − 1.
 */
private val WEEKDAY_INITIALS = listOf("M", "T", "W", "T", "F", "S", "S") // ISO: Monday-first

private val MONTH_NAMES =
    listOf("January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December")

/** "April 2026" from the summary's `to` ISO date. */
private fun monthTitle(iso: String): String = runCatching {
    val d = LocalDate.parse(iso)
    "${MONTH_NAMES[d.monthNumber - 1]} ${d.year}"
}.getOrDefault("")

@Composable
private fun MonthGrid(
    monthAnchor: String,
    days: List<AttendanceDay>,
    closed: Map<String, ClosedDay> = emptyMap(),
) {
    val scheme = MaterialTheme.colorScheme
    // If the anchor date is not valid ISO text, the grid draws nothing at all.
    val anchor = runCatching { LocalDate.parse(monthAnchor) }.getOrNull() ?: return
    val first = LocalDate(anchor.year, anchor.month, 1)
    // Leading blanks come from the weekday of the 1st. A month starting on Wednesday (ISO 3) gets
    // 2 empty cells before day 1.
    val leading = first.dayOfWeek.isoDayNumber - 1
    // Month length is the day before the first of the next month. For February 2028, 1 March minus
    // one day is the 29th.
    val daysInMonth = (first + DatePeriod(months = 1)).minus(DatePeriod(days = 1)).dayOfMonth
    // Only records dated in the anchor month are kept, and dates that fail to parse are dropped.
    // If two records share a date, toMap keeps the later one.
    val statusByDay: Map<Int, String?> = days.mapNotNull { record ->
        val d = runCatching { LocalDate.parse(record.date) }.getOrNull() ?: return@mapNotNull null
        if (d.year == anchor.year && d.month == anchor.month) d.dayOfMonth to record.status else null
    }.toMap()
    // Closed days of this month; the reason isn't shown in the cell.
    val closedDays = closed.keys.mapNotNull { iso ->
        val d = runCatching { LocalDate.parse(iso) }.getOrNull() ?: return@mapNotNull null
        if (d.year == anchor.year && d.month == anchor.month) d.day else null
    }.toSet()
    // Cap the grid's width so it never stretches across a wide window.
    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.TopCenter) {
        Column(Modifier.widthIn(max = calendarWidthCap())) {
            // Monday-first weekday headers, one column per cell below.
            Row(Modifier.fillMaxWidth()) {
                WEEKDAY_INITIALS.forEach { wd ->
                    Box(Modifier.weight(1f), contentAlignment = Alignment.Center) {
                        Text(wd, color = scheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
                    }
                }
            }
            Spacer(Modifier.height(4.dp))
            // Square cells, seven per week; the first week is padded by `leading` empty cells.
            val totalCells = leading + daysInMonth
            // This is ceiling division into weeks. July 2026 starts on a Wednesday, so 2 + 31 = 33
            // cells gives (33 + 6) / 7 = 5 rows.
            val weekCount = (totalCells + 6) / 7
            // dayNum advances only on in-month cells, while cellIndex advances on every cell.
            // Cells before `leading` and after the last day therefore become fillers.
            var dayNum = 1
            var cellIndex = 0
            repeat(weekCount) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    repeat(7) {
                        val inMonth = cellIndex >= leading && dayNum <= daysInMonth
                        if (inMonth) {
                            // A cell can carry both a status and the closed flag, and DayCell's
                            // ordering decides which one is shown.
                            DayCell(dayNum, statusByDay[dayNum], closedDays.contains(dayNum))
                            dayNum++
                        } else {
                            // Leading and trailing filler — same square width, no tint.
                            Box(Modifier.weight(1f).aspectRatio(1f))
                        }
                        cellIndex++
                    }
                }
            }
        }
    }
}

/** A square day cell, tinted (fill + matching text) by its status — closed
 *  days get an error-tinted cell. */
@Composable
private fun RowScope.DayCell(day: Int, status: String?, closed: Boolean = false) {
    val scheme = MaterialTheme.colorScheme
    // A null status means no status colour, so the cell falls back to the closed or neutral style.
    val color = status?.let { attendanceStatusColor(it) }
    // Status cells get a light tint of their colour; closed days the error container instead.
    val bg = when {
        // A status tint wins over the closed style, so a closed day with a record still shows its
        // status colour.
        color != null -> color.copy(alpha = 0.16f)
        closed -> scheme.errorContainer.copy(alpha = 0.45f)
        else -> scheme.surfaceContainerHighest.copy(alpha = 0.5f)
    }
    Box(
        Modifier
            .weight(1f)
            .aspectRatio(1f)
            .clip(RoundedCornerShape(6.dp))
            .background(bg),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = day.toString(),
            color = when {
                color != null -> color
                closed -> scheme.onErrorContainer
                else -> scheme.onSurfaceVariant
            },
            style = MaterialTheme.typography.labelSmall,
            fontWeight = if (color != null) FontWeight.Bold else FontWeight.Normal,
        )
    }
}

@Preview(widthDp = 400)
@Composable
fun AttendanceSummaryCardPreview() {
    // Weekdays of July 1–21, 2026; the 11th falls on a weekend and is dropped.
    val days = (1..21).mapNotNull { d ->
        val status = when (d) {
            8 -> "LATE"
            11 -> "ABSENT"
            17 -> "HALF_DAY"
            else -> "PRESENT"
        }
        // July 2026 begins on a Wednesday, so the preview grid shows two leading blanks.
        val date = LocalDate(2026, 7, d)
        // date.toString() gives ISO yyyy-MM-dd text, the same form MonthGrid parses back into a
        // day of month.
        if (date.dayOfWeek.isoDayNumber <= 5) AttendanceDay(date.toString(), status) else null
    }
    AppTheme(false) {
        // The preview summary's percent is the text "90.0", so the ring reads 90% whatever the
        // positional counts are.
        AttendanceSummaryCard(
            title = "Attendance",
            summary = AttendanceSummary(
                "2026-07-01", "2026-07-21",
                12, 1, 1, 1, 0,
                15, "90.0", days,
            ),
            modifier = Modifier.padding(16.dp),
        )
    }
}
