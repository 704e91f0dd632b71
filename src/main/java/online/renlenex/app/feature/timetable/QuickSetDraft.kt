package online.renlenex.app.feature.timetable

/**
 * Three fields — when the day starts, how long a period runs, how many teaching
 * periods — and the whole school day falls out of them.
 *
 * A single optional break can be placed after a given period.
 */
data class QuickSetDraft(
    val startsAt: String = "08:00",
    val periodMinutes: Int = 40,
    val periods: Int = 6,
    val breakAfter: Int = 2,
    val breakMinutes: Int = 20,
) {
    /** A break only exists strictly inside the day, and only if it has length. */
    val hasBreak: Boolean
        get() = breakAfter in 1 until periods && breakMinutes > 0

    val isValid: Boolean
        get() = periods > 0 && timeToMinutes(startsAt) != null

    /** The slots this draft describes. */
    fun build(): List<SlotDraft> {
        // An invalid draft yields no slots; only positive periods and a parseable start count.
        // Defaults give 08:00 + 6×40 + 20 = 12:20.
        if (!isValid) return emptyList()
        val slots = mutableListOf<SlotDraft>()
        var cursor = startsAt
        var teaching = 0
        while (teaching < periods) {
            teaching += 1
            // Times clamp at 23:59, so a day running past midnight ends in zero-length periods
            // rather than wrapping.
            val end = addMinutesTo(cursor, periodMinutes)
            slots += SlotDraft(label = "Period $teaching", startTime = cursor, endTime = end)
            cursor = end
            // Fires once, after period number breakAfter; hasBreak rules out a break after the
            // last period, so the day never ends on one.
            if (hasBreak && teaching == breakAfter) {
                val breakEnd = addMinutesTo(cursor, breakMinutes)
                slots += SlotDraft(
                    label = "Short break",
                    startTime = cursor,
                    endTime = breakEnd,
                    isBreak = true,
                )
                cursor = breakEnd
            }
        }
        return slots
    }

    /** One line describing what will be created. */
    val summary: String
        get() = when {
            !isValid -> "Start the day at a time like 08:00"
            else -> {
                val parts = mutableListOf<String>()
                val finish = build().lastOrNull()?.endTime
                if (finish != null) parts += "Ends at $finish"
                // Counts teaching periods only; the break is listed separately.
                parts += "$periods teaching ${if (periods == 1) "period" else "periods"}"
                if (hasBreak) parts += "1 break"
                parts.joinToString(" · ")
            }
        }
}
