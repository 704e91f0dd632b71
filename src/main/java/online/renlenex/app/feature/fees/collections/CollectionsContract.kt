package online.renlenex.app.feature.fees.collections

import kotlinx.datetime.DayOfWeek
import kotlinx.datetime.LocalDate

// Date formatting helpers
private val MONTH_ABBR = listOf(
    "Jan", "Feb", "Mar", "Apr", "May", "Jun",
    "Jul", "Aug", "Sep", "Oct", "Nov", "Dec",
)

/**
 * Ordered Monday first to match DayOfWeek ordinals.
 */
private val DAY_ABBR = listOf("Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun")

/**
 * Month ordinals are zero-based, so January indexes "Jan". For example, 5 March reads "5 Mar".
 */
fun LocalDate.shortLabel(): String = "$day ${MONTH_ABBR[month.ordinal]}"

fun LocalDate.dayLabel(): String = "${DAY_ABBR[dayOfWeek.ordinal]}, ${shortLabel()}"

/** Only Sunday counts as a weekend day. */
fun LocalDate.isWeekend(): Boolean = dayOfWeek == DayOfWeek.SUNDAY

/** Inclusive day span between this date and [other]. */
internal fun LocalDate.daysUntilInclusive(other: LocalDate): Int =
    other.toEpochDays().toInt() - toEpochDays().toInt() + 1
