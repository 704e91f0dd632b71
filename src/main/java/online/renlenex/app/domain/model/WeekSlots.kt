package online.renlenex.app.domain.model

/**
 * The whole week for one campus: every day's slots. [scheduleId]/[schedules] carry the bell
 * schedule the grid is drawn on and the campus's available schedules.
 */
data class WeekSlots(
    val campusId: Long,
    val scheduleId: Long? = null,
    val schedules: List<BellSchedule> = emptyList(),
    val days: List<DaySlots>,
) {
    /**
     * This is also true when days itself is empty.
     */
    val isEmpty: Boolean get() = days.all { it.slots.isEmpty() }

    /** Days that have at least one slot. */
    val workingDays: List<Int> get() = days.filter { it.slots.isNotEmpty() }.map { it.dayOfWeek }

    /**
     * Returns the first match if a dayOfWeek repeats, and null when it is absent.
     */
    fun day(dayOfWeek: Int): DaySlots? = days.firstOrNull { it.dayOfWeek == dayOfWeek }
}
