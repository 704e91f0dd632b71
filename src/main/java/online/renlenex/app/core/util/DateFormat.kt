package online.renlenex.app.core.util

import kotlin.time.Clock
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.minus
import kotlinx.datetime.toLocalDateTime
import kotlinx.datetime.todayIn
import kotlin.time.Instant

/** "17 May 2026" — day, then 3-letter month abbreviation, then 4-digit year. */
fun displayDate(date: LocalDate): String =
    "${date.day} ${MONTH_ABBR[date.month.ordinal]} ${date.year}"

/** Reformat an ISO "YYYY-MM-DD" into [displayDate] form; null if [iso] is null / blank / malformed. */
fun isoToDisplayDate(iso: String?): String? {
    val trimmed = iso?.trim()?.takeIf { it.isNotEmpty() } ?: return null
    // take(10) keeps just the date part, so a full datetime still parses, with no zone conversion.
    return runCatching { displayDate(LocalDate.parse(trimmed.take(10))) }.getOrNull()
}

/**
 * A tile-sized date — "Today" / "Yesterday" / "17 May" (this year) / "17 May 2026" (another year)
 * for an ISO date or an ISO datetime (interpreted as Instant, rendered in the system time zone).
 * Null if blank or malformed. [isoToDisplayDate] is the plain full-date variant.
 */
fun isoToRelativeDate(iso: String?, today: LocalDate = Clock.System.todayIn(TimeZone.currentSystemDefault())): String? {
    val raw = iso?.trim()?.takeIf { it.isNotEmpty() } ?: return null
    // An instant is converted to the local date first, so a late UTC time can fall on the next
    // local day. A plain date falls back to its first 10 characters.
    val date = isoToLocalDateTime(raw)?.date
        ?: runCatching { LocalDate.parse(raw.take(10)) }.getOrNull()
        ?: return null
    return when {
        date == today -> "Today"
        date == today.minus(1, DateTimeUnit.DAY) -> "Yesterday"
        date.year == today.year -> "${date.day} ${MONTH_ABBR[date.month.ordinal]}"
        else -> displayDate(date)
    }
}

/**
 * Parse an ISO instant (a missing trailing "Z" tolerated) into a LocalDateTime in [zone].
 * Null if [iso] is blank, has no 'T' or can't be parsed.
 */
fun isoToLocalDateTime(iso: String?, zone: TimeZone = TimeZone.currentSystemDefault()): LocalDateTime? {
    val raw = iso?.trim()?.takeIf { it.isNotEmpty() } ?: return null
    if (!raw.contains('T')) return null
    // The input is tried as given first. Only on failure is "Z" appended, so a zoneless
    // "2026-05-17T10:00" is read as UTC.
    return runCatching { Instant.parse(raw).toLocalDateTime(zone) }
        .getOrElse { runCatching { Instant.parse("${raw}Z").toLocalDateTime(zone) }.getOrNull() }
}

/** 12-hour clock — "11:40 pm". */
fun isoToClockTime(iso: String?, zone: TimeZone = TimeZone.currentSystemDefault()): String? {
    val dt = isoToLocalDateTime(iso, zone) ?: return null
    val suffix = if (dt.hour < 12) "am" else "pm"
    // Hour 0 shows as 12 am and hour 12 as 12 pm.
    val hour12 = when (val h = dt.hour % 12) { 0 -> 12; else -> h }
    return "$hour12:${dt.minute.toString().padStart(2, '0')} $suffix"
}

/**
 * A local-calendar-day key ("YYYY-MM-DD") for an ISO instant interpreted in [zone]; otherwise the
 * first 10 characters of the trimmed [iso]. Empty string when [iso] is null or blank.
 */
fun isoToLocalDayKey(iso: String?, zone: TimeZone = TimeZone.currentSystemDefault()): String =
    isoToLocalDateTime(iso, zone)?.date?.toString() ?: iso?.trim()?.take(10).orEmpty()

/**
 * Indexed by month ordinal, with 0 for January.
 */
private val MONTH_ABBR = listOf(
    "Jan", "Feb", "Mar", "Apr", "May", "Jun",
    "Jul", "Aug", "Sep", "Oct", "Nov", "Dec",
)
