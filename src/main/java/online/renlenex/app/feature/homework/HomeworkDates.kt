package online.renlenex.app.feature.homework

import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.isoDayNumber
import kotlinx.datetime.minus

/**
 * Indexed by isoDayNumber - 1, so Monday (1) maps to index 0.
 */
private val DAY_ABBR = listOf("Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun")
/**
 * Indexed by month.ordinal, which is 0 for January.
 */
private val MONTH_ABBR =
    listOf("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec")

/** "Thu 15" */
fun LocalDate.shortDay(): String = "${DAY_ABBR[dayOfWeek.isoDayNumber - 1]} ${day}"

/** "Thu 15 Oct" */
fun LocalDate.dayWithMonth(): String = "${shortDay()} ${MONTH_ABBR[month.ordinal]}"

/** Chip label; today is prefixed with "Today · ". */
fun dayChipLabel(day: LocalDate, today: LocalDate?): String =
    if (day == today) "Today · ${day.shortDay()}" else day.shortDay()

/**
 * Heading for a day — "Today · Thu 15 Oct", "Yesterday · Wed 14 Oct", or the plain date.
 * Falls back to [iso] itself when it can't be parsed.
 */
fun dayHeading(iso: String, today: LocalDate?): String {
    // A string that can't be parsed is shown unchanged instead of failing.
    val day = runCatching { LocalDate.parse(iso) }.getOrNull() ?: return iso
    return when (day) {
        today -> "Today · ${day.dayWithMonth()}"
        // When today is null, this is null too, so no parsed day matches either branch.
        today?.minus(1, DateTimeUnit.DAY) -> "Yesterday · ${day.dayWithMonth()}"
        else -> day.dayWithMonth()
    }
}

/** Due-date label, or null when the date is missing or can't be parsed. */
fun dueLabel(iso: String?, today: LocalDate?): String? {
    if (iso == null) return null
    val date = runCatching { LocalDate.parse(iso) }.getOrNull() ?: return null
    return when (date) {
        today -> "due today"
        // Subtracting -1 days gives tomorrow. For example, if today is the 14th, this matches the
        // 15th.
        today?.minus(-1, DateTimeUnit.DAY) -> "due tomorrow"
        else -> "due ${date.shortDay()}"
    }
}
