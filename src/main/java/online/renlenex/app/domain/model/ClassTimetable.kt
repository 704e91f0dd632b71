package online.renlenex.app.domain.model

/**
 * One class's timetable: its day columns, those days' period slots and
 * the placed slot→subject entries. [day] finds a column; the [displayName] joins
 * the class and section.
 */
data class ClassTimetable(
    val classId: Long,
    val className: String,
    val section: String?,
    val academicYear: String,
    /** The timetable that was loaded, if any. */
    val scheduleId: Long? = null,
    val scheduleName: String? = null,
    /** True when this timetable follows the default. */
    val followsDefault: Boolean = true,
    val days: List<DaySlots>,
    val entries: List<TimetableEntry>,
) {
    /** "Class IV — A" */
    val displayName: String get() = listOfNotNull(className, section).joinToString(" — ")

    /** Entries indexed by their period-slot id, for the grid's per-cell fill. */
    val bySlot: Map<Long, TimetableEntry> get() = entries.associateBy { it.periodSlotId }

    /** The day-of-week columns that actually have period slots, in order. */
    val workingDays: List<Int> get() = days.filter { it.slots.isNotEmpty() }.map { it.dayOfWeek }

    /**
     * Returns the first column whose dayOfWeek matches, so a later duplicate is never reached.
     * Gives null when the day has no column, but unlike workingDays it still returns a column with
     * no slots.
     */
    fun day(dayOfWeek: Int): DaySlots? = days.firstOrNull { it.dayOfWeek == dayOfWeek }
}
