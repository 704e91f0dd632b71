package online.renlenex.app.domain.model

/**
 * Which days a school doesn't teach, and on which occurrences.
 */
data class WeeklyOffs(
    val offs: List<WeeklyOff> = emptyList(),
    /** Weekdays the bell schedule leaves off. */
    val bellScheduleDaysOff: List<Int> = emptyList(),
    val hasBellSchedule: Boolean = false,
) {
    /** The off rules for [day]. */
    fun rulesFor(day: Int): List<WeeklyOff> = offs.filter { it.dayOfWeek == day }

    /** True when [day] is off in every week of the month. */
    fun isEveryWeek(day: Int): Boolean =
        offs.any { it.dayOfWeek == day && it.weekOfMonth == null }

    /**
     * True when school is closed on [day] in month-week [week] — a
     * rule for the day itself, or for that specific occurrence.
     */
    fun isClosed(day: Int, week: Int): Boolean =
        offs.any {
            it.dayOfWeek == day &&
                (it.weekOfMonth == null || it.weekOfMonth == week)
        }

    /** Human summary for [day]'s off rules: "every week", or the ordinals of the weeks off. */
    fun summaryFor(day: Int): String? {
        val rules = rulesFor(day)
        if (rules.isEmpty()) return null
        // A null week covers every occurrence, so it outranks week-specific rules for the same
        // day.
        if (rules.any { it.weekOfMonth == null }) return "every week"
        // Weeks stored as 4, 2 are listed as ordinal(2), ordinal(4).
        return rules.mapNotNull { it.weekOfMonth }.sorted().joinToString(", ") { ordinal(it) }
    }

    /**
     * Days the bell schedule leaves off and that no stored
     * rule already covers every week.
     */
    val suggestedDaysOff: List<Int>
        get() {
            // Without a bell schedule, any listed days off are ignored.
            if (!hasBellSchedule) return emptyList()
            // A day with only specific-week rules is still suggested, since it isn't off every
            // week.
            return bellScheduleDaysOff.filterNot { isEveryWeek(it) }
        }
}
