package online.renlenex.app.feature.attendance

import kotlin.time.Clock
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.minus
import kotlinx.datetime.plus
import kotlinx.datetime.todayIn
import online.renlenex.app.core.util.displayDate

/** Today's date in the device's time zone. */
fun attendanceToday(): LocalDate = Clock.System.todayIn(TimeZone.currentSystemDefault())

fun LocalDate.plusDay(): LocalDate = plus(1, DateTimeUnit.DAY)

fun LocalDate.minusDay(): LocalDate = minus(1, DateTimeUnit.DAY)

/**
 * The roll-call date to adopt after the wall-clock day has changed.
 *
 * Rolls forward only while the shown date is still the date as of the previous check
 * (`shown == previous`). When the shown date is any other value, the user is deliberately
 * elsewhere and the date is left alone. Returns the value to adopt, or null to leave the
 * shown date untouched.
 */
internal fun rollCallDateAfterRollover(
    shown: LocalDate,
    previous: LocalDate,
    current: LocalDate,
): LocalDate? = when {
    shown != previous -> null // user navigated elsewhere — keep their date
    else -> current
}

fun LocalDate.displayLabel(): String = displayDate(this)

/** The first day of the current month and today, as ISO date strings. */
fun monthToDateWindow(): Pair<String, String> {
    // Read once so both ends of the window come from the same day.
    val today = attendanceToday()
    val monthStart = LocalDate(today.year, today.month, 1)
    // On the first of the month both strings are the same date.
    return monthStart.toString() to today.toString()
}

/** Human label for a roll-call day, relative to [today] when it's near (today/yesterday). */
internal fun rollCallDayLabel(date: LocalDate, today: LocalDate = attendanceToday()): String {
    // DayOfWeek ordinals start at Monday and Month ordinals at January, so both lists must keep
    // these orders.
    val weekday = WEEKDAYS[date.dayOfWeek.ordinal]
    val month = MONTHS_SHORT[date.month.ordinal]
    val full = "$weekday ${date.day} $month"
    return when {
        date == today -> "Today · $full"
        // Future dates and days before yesterday get the plain label.
        date == today.minusDay() -> "Yesterday · $full"
        else -> full
    }
}

private val WEEKDAYS = listOf("Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun")
private val MONTHS_SHORT = listOf("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec")
