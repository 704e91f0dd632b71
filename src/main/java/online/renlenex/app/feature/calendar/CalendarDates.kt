package online.renlenex.app.feature.calendar

import kotlin.time.Clock
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.isoDayNumber
import kotlinx.datetime.minus
import kotlinx.datetime.plus
import kotlinx.datetime.todayIn
import online.renlenex.app.core.util.displayDate

/** First day of the current month in the device's timezone. */
internal fun firstOfThisMonth(): LocalDate {
    val today = Clock.System.todayIn(TimeZone.currentSystemDefault())
    return LocalDate(today.year, today.month, 1)
}

internal fun LocalDate.startOfMonth(): LocalDate = LocalDate(year, month, 1)

/**
 * Going to the 1st of next month and back one day yields 28, 29, 30 or 31 as needed, leap-year
 * Februaries included.
 */
internal fun LocalDate.endOfMonth(): LocalDate =
    startOfMonth().plus(1, DateTimeUnit.MONTH).minus(1, DateTimeUnit.DAY)

/**
 * Anchoring on the 1st avoids month-end clamping, so the result is always the first day of the
 * following month.
 */
internal fun LocalDate.plusMonth(): LocalDate = startOfMonth().plus(1, DateTimeUnit.MONTH)

internal fun LocalDate.minusMonth(): LocalDate = startOfMonth().minus(1, DateTimeUnit.MONTH)

/** The Nth occurrence of this date's weekday within its month (1st, 2nd, ...). */
internal fun LocalDate.occurrenceInMonth(): Int = (day - 1) / 7 + 1

/** Human label for an entry's date or date range. */
fun dateRangeLabel(startIso: String, endIso: String): String {
    // An unparseable start is returned as the raw text; an unparseable end falls back to showing
    // the start alone.
    val start = runCatching { LocalDate.parse(startIso) }.getOrNull() ?: return startIso
    val end = runCatching { LocalDate.parse(endIso) }.getOrNull() ?: return displayDate(start)
    if (start == end) return displayDate(start)
    // Same month and year: show only the start day rather than repeating the month.
    val sameMonth = start.year == end.year && start.month == end.month
    return if (sameMonth) {
        "${start.day} – ${displayDate(end)}"
    } else {
        "${displayDate(start)} – ${displayDate(end)}"
    }
}

/** ISO weekday number, Mon=1 .. Sun=7. */
internal fun LocalDate.isoWeekday(): Int = dayOfWeek.isoDayNumber
