package online.renlenex.app.feature.timetable

import kotlinx.datetime.LocalDate
import online.renlenex.app.core.util.displayDate
import online.renlenex.app.domain.model.EmployeeSummary
import online.renlenex.app.domain.model.WeeklyOffs
import online.renlenex.app.domain.model.dayName
import online.renlenex.app.domain.model.dayShortName
import online.renlenex.app.domain.model.ordinal

/** Compact label for a set of days: a single day, a contiguous range, or a comma-separated list. */
fun dayRangeLabel(days: List<Int>): String? {
    // Duplicates are dropped first so that, e.g., [2, 2, 3] still counts as a contiguous range.
    val sorted = days.distinct().sorted()
    if (sorted.isEmpty()) return null
    val contiguous = sorted.zipWithNext().all { (a, b) -> b == a + 1 }
    return when {
        // Checked before contiguous: a single day is vacuously contiguous and would otherwise read
        // as a range from that day to itself.
        sorted.size == 1 -> dayShortName(sorted.first())
        contiguous -> "${dayShortName(sorted.first())}–${dayShortName(sorted.last())}"
        else -> sorted.joinToString(", ") { dayShortName(it) }
    }
}

/**
 * One readable line describing the weekly offs — e.g. "Sundays and 2nd, 4th Saturdays closed".
 */
fun weeklyOffLabel(offs: WeeklyOffs): String {
    // Every-week days first, then restricted days, each in weekday order.
    val days = offs.offs.map { it.dayOfWeek }.distinct()
        .sortedWith(compareByDescending<Int> { offs.isEveryWeek(it) }.thenBy { it })
    if (days.isEmpty()) return "No weekly off set"
    val parts = days.map { dow ->
        val rules = offs.rulesFor(dow)
        // A rule without a week of month covers every week, so it overrides any numbered-week
        // rules for that day.
        if (rules.any { it.weekOfMonth == null }) {
            "${dayName(dow)}s"
        } else {
            // e.g. weeks 4 and 2 read "2nd, 4th".
            val weeks = rules.mapNotNull { it.weekOfMonth }.sorted().joinToString(", ") { ordinal(it) }
            "$weeks ${dayName(dow)}s"
        }
    }
    return parts.joinToString(" and ") + " closed"
}

/** Short date: displayDate without its last word, or the input itself if it doesn't parse. */
fun shortDate(iso: String): String =
    runCatching { displayDate(LocalDate.parse(iso)).substringBeforeLast(' ') }.getOrDefault(iso)

/** Employees that have a teacher id, as printable teachers. */
fun List<EmployeeSummary>.printableTeachers(): List<PrintableTeacher> =
    mapNotNull { it.teacherId?.let { id -> PrintableTeacher(id, it.fullName, it.designation) } }
