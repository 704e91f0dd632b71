package online.renlenex.app.domain.model

/**
 * Attendance totals and per-day entries across a from–to range.
 */
data class AttendanceSummary(
    val from: String, val to: String,
    val present: Int, val absent: Int, val late: Int, val halfDay: Int, val off: Int, val marked: Int,
    val percent: String, val days: List<AttendanceDay>,
    val workingDays: Int = 0,
    val closedMarks: Int = 0,
    val closedDays: List<ClosedDay> = emptyList(),
) {
    /**
     * Built once on first access. If two closed days share a date, the later one in the list wins.
     */
    val closedByDate: Map<String, ClosedDay> by lazy { closedDays.associateBy { it.date } }

    /** True when the range has any working days. */
    val hasCoverage: Boolean get() = workingDays > 0
}
