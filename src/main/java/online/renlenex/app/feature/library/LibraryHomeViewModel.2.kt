package online.renlenex.app.feature.library

import kotlin.time.Clock

import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.daysUntil
import kotlinx.datetime.todayIn

import online.renlenex.app.domain.model.LibraryLoan

fun dayLabel(iso: String): String {
    // Input that is not an ISO date is returned unchanged rather than dropped.
    val d = runCatching { LocalDate.parse(iso) }.getOrNull() ?: return iso
    val months = listOf(
        "Jan", "Feb", "Mar", "Apr", "May", "Jun",
        "Jul", "Aug", "Sep", "Oct", "Nov", "Dec",
    )
    val thisYear = Clock.System.todayIn(TimeZone.currentSystemDefault()).year
    // The year shows only outside the current year: in 2025, "2024-03-07" gives "7 Mar 2024" and
    // "2025-03-07" gives "7 Mar".
    return "${d.day} ${months[d.month.ordinal]}" + (if (d.year != thisYear) " ${d.year}" else "")
}

/** Due string for a loan; null when the date can't be parsed or is already past. */
fun dueLabel(loan: LibraryLoan): String? {
    val d = runCatching { LocalDate.parse(loan.dueOn) }.getOrNull() ?: return null
    // Days are counted from today in the device's time zone.
    val days = Clock.System.todayIn(TimeZone.currentSystemDefault()).daysUntil(d)
    return when {
        days < 0 -> null
        days == 0 -> "Due today"
        days == 1 -> "Due tomorrow"
        else -> "Due in $days days"
    }
}

/**
 * Only exactly 1 is singular, so 0 reads "0 days late".
 */
fun lateLabel(loan: LibraryLoan): String =
    "${loan.daysLate} ${if (loan.daysLate == 1) "day" else "days"} late"
