package online.renlenex.app.core.util

import kotlin.time.Clock
import kotlinx.datetime.TimeZone
import kotlinx.datetime.todayIn

/**
 * The shared academic-year convention. An academic year runs April→March and is labelled as
 * "YYYY-YY" (e.g. April 2025 – March 2026 is "2025-26").
 */

/** The current academic year as "YYYY-YY" — April starts a new year. */
fun currentAcademicYear(): String {
    val today = Clock.System.todayIn(TimeZone.currentSystemDefault())
    // Month ordinal is 0-based, so +1 gives 1–12. April onward starts a new year; January–March
    // belong to the previous year.
    val startYear = if (today.month.ordinal + 1 >= 4) today.year else today.year - 1
    val endTwoDigit = (startYear + 1) % 100
    return "$startYear-${endTwoDigit.toString().padStart(2, '0')}"
}

/** The year that follows [year] — "2025-26" → "2026-27"; returns [year] unchanged if malformed. */
fun nextAcademicYear(year: String): String {
    val start = year.substringBefore('-').toIntOrNull() ?: return year
    val next = start + 1
    // The suffix is two past [start]: "2025-26" gives 2026 and 27. The % 100 turns "2098-99" into
    // "2099-00".
    val nextSuffix = ((next + 1) % 100).toString().padStart(2, '0')
    return "$next-$nextSuffix"
}
