package online.renlenex.app.domain.model

/**
 * One staff member's day for arranging cover: every scheduled period on [onDate],
 * and the day-level closure in [closed], if any.
 */
data class CoverDay(
    val teacherId: Long,
    val teacherName: String?,
    val onDate: String,
    val dayOfWeek: Int,
    val periods: List<CoverPeriod>,
    /** The day-level closure, if any. */
    val closed: ClosedDay? = null,
) {
    /** Real lessons only — break entries are left out. */
    val lessons: List<CoverPeriod> get() = periods.filter { !it.isBreak }

    /** Lessons that already have cover arranged. */
    val arranged: Int get() = lessons.count { it.isCovered }
    /**
     * Never negative, since arranged is counted from lessons. For example, 6 periods with 1 break
     * and 2 covered lessons give 5 lessons, so 3 are open.
     */
    val open: Int get() = lessons.size - arranged

    /** True once there are lessons and every one of them is covered. */
    val allArranged: Boolean get() = lessons.isNotEmpty() && open == 0
}
