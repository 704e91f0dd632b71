package online.renlenex.app.domain.model

/** A student's recorded daily attendance over a date range, plus the closed dates in that range. */
data class ChildAttendance(
    val studentId: Long,
    val from: String,
    val to: String,
    val present: Int,
    val absent: Int,
    val late: Int,
    val percentage: Int,
    val days: List<AttendanceMark>,
    val closedDays: List<ClosedDay> = emptyList(),
) {
    /**
     * Counts recorded marks only; closed dates live in closedDays and never add to this count.
     */
    val marked: Int get() = days.size
    /** Date → closure name (last one wins on duplicates). */
    val closedByDate: Map<String, String> by lazy { closedDays.associate { it.date to it.name } }
}
