package online.renlenex.app.domain.model

/**
 * A teacher's weekly period timetable.
 */
data class TeacherTimetable(
    val teacherId: Long?,
    val teacherName: String?,
    val today: String,
    val todayDayOfWeek: Int,
    val days: List<DaySlots>,
    val periods: List<TeacherPeriod>,
    /** Cover allocations involving this teacher. */
    val cover: List<CoverPeriod> = emptyList(),
    /** Set when the school is closed today; else null. */
    val todayClosed: ClosedDay? = null,
) {
    /**
     * Recomputed on every read. It matches only on todayDayOfWeek, so it still returns periods
     * when todayClosed is set.
     */
    val todayPeriods: List<TeacherPeriod> get() = periods.filter { it.dayOfWeek == todayDayOfWeek }
    /** Cover assigned to this teacher on a given date. */
    fun coverOn(date: String): List<CoverPeriod> = cover.filter { it.onDate == date }
}
