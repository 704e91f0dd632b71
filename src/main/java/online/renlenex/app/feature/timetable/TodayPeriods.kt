package online.renlenex.app.feature.timetable

import kotlin.time.Clock
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import online.renlenex.app.domain.model.PeriodSlot
import online.renlenex.app.domain.model.TeacherTimetable

/**
 * The teacher's periods for a single day.
 */
data class TodayPeriods(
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

/** Lessons, cover periods and the remaining free slots for [day], time-ordered. */
fun TeacherTimetable.dayRows(day: Int): List<MyPeriod> {
    val mine = periods.filter { it.dayOfWeek == day }
    val lessons = mine.map {
        MyPeriod(
            slot = PeriodSlot(
                id = it.periodSlotId,
                dayOfWeek = it.dayOfWeek,
                position = it.position,
                label = it.label,
                startTime = it.startTime,
                endTime = it.endTime,
                isBreak = false,
            ),
            period = it,
        )
    }
    // Cover periods are shown alongside the teacher's own lessons.
    val covers = cover
        .filter { it.dayOfWeek == day }
        // The teacher can only be in one place: drop a cover that overlaps one of
        // the teacher's own lessons.
        .filterNot { c -> mine.any { p -> c.startTime < p.endTime && c.endTime > p.startTime } }
        .map {
            MyPeriod(
                // Negative id keeps cover rows apart from regular slot ids.
                slot = PeriodSlot(
                    id = -it.timetableEntryId,
                    dayOfWeek = day,
                    position = it.position,
                    label = it.label,
                    startTime = it.startTime,
                    endTime = it.endTime,
                    isBreak = false,
                ),
                period = null,
                cover = it,
            )
        }
    // Keep only the day's slots that are not a lesson and don't overlap a shown period.
    val taken = mine.map { it.startTime to it.endTime } +
        covers.map { it.slot.startTime to it.slot.endTime }
    // A day absent from days gives no free slots. Overlap checks are half-open, so a slot ending
    // exactly when a lesson starts is kept.
    val rest = (days.firstOrNull { it.dayOfWeek == day }?.slots ?: emptyList())
        .filter { slot -> mine.none { it.periodSlotId == slot.id } }
        .filter { slot -> taken.none { (s, e) -> slot.startTime < e && slot.endTime > s } }
        .map { MyPeriod(slot = it, period = null) }
    // sortedBy is stable, so at an equal start time lessons come before covers, and covers before
    // free slots.
    return (lessons + covers + rest).sortedBy { it.slot.startTime }
}

/**
 * Today's lessons, the week's total, the next lesson — or a holiday with none — all
 * derived from one [TeacherTimetable]. A cover is a period the teacher is working,
 * so it belongs in "today's periods" but never in the week total.
 */
fun TeacherTimetable.today(): TodayPeriods {
    val dow = todayDayOfWeek
    // weekTotal counts every own lesson, even when today is closed.
    return TodayPeriods(
        dayOfWeek = dow,
        rows = if (todayClosed != null) emptyList() else dayRows(dow),
        periodsThisWeek = periods.size,
        next = nextLessonAfter(dow),
        closedName = todayClosed?.name,
    )
}

/**
 * The nearest real lesson strictly after [day], wrapping around the week. The teacher's
 * own lessons only; covers are not considered.
 */
private fun TeacherTimetable.nextLessonAfter(day: Int): NextLesson? {
    // Walk forward from the day after [day] through the following six days, so a
    // holiday today still returns the next working day's first lesson.
    for (offset in 1..6) {
        // Days run 1 to 7 and wrap, so day 7 with offset 1 gives (6 + 1) % 7 + 1 = 1.
        val d = (day - 1 + offset) % 7 + 1
        // A day with no lesson for the teacher is skipped.
        val first = periods.filter { it.dayOfWeek == d }.minByOrNull { it.startTime }
        if (first != null) return NextLesson(d, first)
    }
    // Null when the teacher has no lessons, or has lessons only on [day], which is never
    // revisited.
    return null
}

/** The device wall-clock as "HH:mm". */
fun nowHhMm(): String {
    // Zero-padded so 9:05 reads "09:05".
    val t = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).time
    return "${t.hour.toString().padStart(2, '0')}:${t.minute.toString().padStart(2, '0')}"
}
