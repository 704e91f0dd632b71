/*
 * Shows a child's attendance for one month from `ParentState.attendance`, using the start of the
 * `from` range as the month. A summary card comes first. It holds the month title, the percentage
 * tag, and either the calendar grid with its totals or a plain bar with counts. Below it are two
 * optional lists, days not marked present and days the school was closed. When attendance is null,
 * only the title and a "Nothing recorded yet" card are drawn. Both lists are then skipped because
 * `orEmpty()` turns the null into an empty list.
 */
package online.renlenex.app.feature.parent

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import kotlinx.datetime.LocalDate
import online.renlenex.app.core.util.isoToDisplayDate
import online.renlenex.app.domain.model.AttendanceMark
import online.renlenex.app.domain.model.ChildAttendance
import online.renlenex.app.domain.model.ClosedDay
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.AppCardHeading
import online.renlenex.app.ui.component.AppFlatCard
import online.renlenex.app.ui.component.AppGroupedRow
import online.renlenex.app.ui.component.AppTag
import online.renlenex.app.ui.component.AttendanceTotals
import online.renlenex.app.ui.component.AuthBadge
import online.renlenex.app.ui.component.MonthCalendar
import online.renlenex.app.ui.component.monthLabel
import online.renlenex.app.ui.component.statusLabel
import online.renlenex.app.ui.preview.FontScalePreviews

/**
 * The child's attendance for the month: the month grid and totals, the days away, and the
 * days the school was closed.
 */
@Composable
fun ParentAttendanceScreen(
    state: ParentState,
    onIntent: (ParentIntent) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Read once here; every later branch checks this one value, so a null hides the tag, the grid,
    // the counts note and both lists.
    val attendance = state.attendance

    // The whole page scrolls as one column, so long lists push the closed days further down
    // instead of clipping them.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp)
            .padding(top = 8.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        ParentPageTitle("Attendance")

        // This is null in two cases: when there is no attendance, or when `from` fails to parse.
        // Either way the title falls back to "This month".
        val month = attendance?.let { month(it) }
        AppFlatCard(Modifier.fillMaxWidth()) {
            Column(
                Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        month?.let { monthLabel(it) } ?: "This month",
                        Modifier.weight(1f),
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.ExtraBold,
                    )
                    // The percentage is shown as given and is not recomputed from the counts.
                    if (attendance != null) {
                        AppTag(
                            "${attendance.percentage}%",
                            MaterialTheme.extendedColors.tints.teal.colorContainer,
                            MaterialTheme.extendedColors.tints.teal.onColorContainer,
                        )
                    }
                }

                // The grid needs both a parsed month and at least one day. With attendance present
                // but either one missing, control falls to the last branch and the bar.
                if (attendance != null && month != null && attendance.days.isNotEmpty()) {
                    // `associate` keeps the last mark for a repeated date. In the first preview,
                    // day 12 is listed as PRESENT and then as HALF_DAY, so the grid shows
                    // HALF_DAY.
                    MonthCalendar(
                        month = month,
                        statusByDate = attendance.days.associate { it.date to it.status },
                        closedByDate = attendance.closedByDate,
                    )
                    HorizontalDivider(color = MaterialTheme.colorScheme.surfaceVariant)
                    AttendanceTotals(
                        present = attendance.present,
                        absent = attendance.absent,
                        late = attendance.late,
                    )
                } else if (attendance == null) {
                    Text(
                        "Nothing recorded yet",
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                } else {
                    // Without days or a month to lay out, the bar stands in for the grid.
                    AttendanceBar(percentage = attendance.percentage)
                    Text(
                        "${attendance.present} present · ${attendance.absent} absent · ${attendance.late} late",
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }

                // The note is shown under every non-null result, whichever of the two layouts was
                // drawn above it.
                if (attendance != null) {
                    // Never read below the three counts `marked` is made of.
                    val counted = maxOf(
                        attendance.marked,
                        attendance.present + attendance.absent + attendance.late,
                    )
                    Text(
                        "Counted on the $counted days the roll was taken. " +
                            "A day with no colour had no roll call.",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }

        // Every day not marked present, leaving out the days the school was closed.
        val entryByDate = attendance?.closedByDate.orEmpty()
        // Status is compared as an exact string, so LATE, ABSENT, leave and any unknown status all
        // land here. A closed day is left out even if it carries a non-present mark.
        val adverse = attendance?.days.orEmpty()
            .filter { it.status != "PRESENT" && it.date !in entryByDate }
        if (adverse.isNotEmpty()) {
            AppCardHeading("Days away", Modifier.padding(start = 2.dp))
            Column {
                adverse.forEachIndexed { index, day ->
                    val tones = MaterialTheme.extendedColors.tints
                    // Both leave spellings get the plum calendar icon and HALF_DAY gets the navy
                    // clock. Every other status, such as ABSENT or LATE, gets the amber error
                    // icon.
                    val (tone, mark) = when (day.status) {
                        "ON_LEAVE", "LEAVE" -> tones.plum to Icons.Outlined.CalendarMonth
                        "HALF_DAY" -> tones.navy to Icons.Outlined.Schedule
                        else -> tones.amber to Icons.Outlined.ErrorOutline
                    }
                    AppGroupedRow(index, adverse.size) {
                        AuthBadge(mark, tone, size = 36.dp)
                        Column(Modifier.weight(1f)) {
                            // When the date can't be formatted for display, the raw string from
                            // the data is shown instead.
                            Text(
                                isoToDisplayDate(day.date) ?: day.date,
                                style = MaterialTheme.typography.titleSmall,
                                fontWeight = FontWeight.ExtraBold,
                            )
                            // A missing remark is replaced with "no reason given", so the line
                            // always has two parts joined by a middle dot.
                            Text(
                                listOf(statusLabel(day.status), day.remark ?: "no reason given")
                                    .joinToString(" · "),
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                        AppTag(statusLabel(day.status), tone.colorContainer, tone.onColorContainer)
                    }
                }
            }
        }

        // Closed days are listed in the order given, separately from the calendar, and whether or
        // not a day also has a mark.
        val holidays = attendance?.closedDays.orEmpty()
        if (holidays.isNotEmpty()) {
            AppCardHeading("School closed", Modifier.padding(start = 2.dp))
            Column {
                holidays.forEachIndexed { index, entry ->
                    AppGroupedRow(index, holidays.size) {
                        AuthBadge(
                            Icons.Outlined.CalendarMonth,
                            MaterialTheme.extendedColors.tints.navy,
                            size = 36.dp,
                        )
                        Column(Modifier.weight(1f)) {
                            Text(
                                entry.name,
                                style = MaterialTheme.typography.titleSmall,
                                fontWeight = FontWeight.ExtraBold,
                            )
                            Text(
                                isoToDisplayDate(entry.date) ?: entry.date,
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * The first day of the month the figures start in, or null when `from` doesn't parse.
 */
private fun month(attendance: ChildAttendance): LocalDate? = runCatching {
    // Surrounding spaces are trimmed first. Any parse failure is caught by `runCatching` and
    // becomes null rather than a crash.
    val from = LocalDate.parse(attendance.from.trim())
    // Any date in the month maps to day 1 of it, so a `from` on day 17 still yields the first of
    // that month.
    LocalDate(from.year, from.month, 1)
}.getOrNull()


/**
 * This builds 22 consecutive days with zero-padded day numbers, so day 4 becomes "04". Days 4 and
 * 19 are ABSENT, only day 19 has a remark, and every other day is PRESENT.
 */
internal val previewDays = buildList {
    for (day in 1..22) {
        val date = "2026-08-" + day.toString().padStart(2, '0')
        // `when` picks the status from the day number, giving two absences against twenty present
        // days, which matches the counts the previews pass in.
        val status = when (day) {
            4, 19 -> "ABSENT"
            else -> "PRESENT"
        }
        add(AttendanceMark(date, status, if (day == 19) "Fever" else null))
    }
}

@Preview @Composable
private fun ParentAttendancePreview() = AppTheme(darkTheme = false) {
    // This preview adds three extra marks on dates already in `previewDays`. The grid shows the
    // later marks, and the away list gets five rows: both absences, the half day and the two leave
    // days. The 15th appears under school closed.
    ParentAttendanceScreen(
        ParentState(
            attendance = ChildAttendance(
                studentId = 1,
                percentage = 91,
                present = 20,
                absent = 2,
                late = 0,
                days = previewDays + listOf(
                    AttendanceMark("2026-08-12", "HALF_DAY", "Left early"),
                    AttendanceMark("2026-08-17", "ON_LEAVE", null),
                    AttendanceMark("2026-08-20", "ON_LEAVE", null),
                ),
                closedDays = listOf(
                    ClosedDay("2026-08-15", ClosedDay.REASON_HOLIDAY, "Independence Day"),
                ),
                from = "2026-08-01",
                to = "2026-08-31",
            ),
        ),
        onIntent = {},
    )
}

/**
 * With no days but a valid month, the card takes the bar branch and reads "0 present · 0 absent ·
 * 0 late". No lists appear below it.
 */
@Preview @Composable
private fun ParentAttendanceEmptyPreview() = AppTheme(darkTheme = true) {
    ParentAttendanceScreen(
        ParentState(
            attendance = ChildAttendance(
                studentId = 1,
                percentage = 0,
                present = 0,
                absent = 0,
                late = 0,
                days = emptyList(),
                from = "2026-08-01",
                to = "2026-08-31",
            ),
        ),
        onIntent = {},
    )
}

/**
 * This uses the same figures as the first preview but without the extra marks or closed days, so
 * the away list holds only the two absences.
 */
@FontScalePreviews
@Composable
private fun ParentAttendanceFontScalePreview() = AppTheme(darkTheme = false) {
    ParentAttendanceScreen(
        ParentState(
            attendance = ChildAttendance(
                studentId = 1,
                percentage = 91,
                present = 20,
                absent = 2,
                late = 0,
                days = previewDays,
                from = "2026-08-01",
                to = "2026-08-31",
            ),
        ),
        onIntent = {},
    )
}
