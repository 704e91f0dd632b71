package online.renlenex.app.feature.timetable

/**
 * The teacher's periods for a single day.
 */
internal data class TodayPeriods(
    val dayOfWeek: Int,
    val rows: List<MyPeriod>,
    val periodsThisWeek: Int,
    /** The next lesson, if any. */
    val next: NextLesson? = null,
    /** The name of the closure when the school is closed, else null. */
    val closedName: String? = null,
) {
    /** Every actual teaching session: a regular lesson or a cover. */
    val lessons: List<MyPeriod> get() = rows.filter { it.period != null || it.cover != null }

    /**
     * Covers count as well as regular lessons.
     */
    val taught: Int get() = lessons.size

    /** A free day: there are periods but the teacher teaches none of them. */
    val isFreeToday: Boolean get() = rows.isNotEmpty() && lessons.isEmpty()

    /** A day off: there are no periods at all. */
    val isClosedToday: Boolean get() = rows.isEmpty()

    /** The session in progress at [now], if any. */
    fun current(now: String): MyPeriod? =
        lessons.firstOrNull { now >= it.slot.startTime && now < it.slot.endTime }

    /** The first session starting after [now], if any. */
    fun next(now: String): MyPeriod? =
        lessons.firstOrNull { it.slot.startTime > now }

    /** Every session not yet over, except the current (or else next) one. */
    fun remaining(now: String): List<MyPeriod> {
        val lead = current(now) ?: next(now)
        val leadId = lead?.slot?.id
        // Times compare as strings, so they must be zero-padded: "09:05" sorts before "10:00", but
        // "9:05" would not. The endTime check also keeps the session in progress, so the id check
        // drops the lead.
        return lessons.filter { it.slot.endTime > now && it.slot.id != leadId }
    }
}
