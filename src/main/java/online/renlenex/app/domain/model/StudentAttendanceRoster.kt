package online.renlenex.app.domain.model

/** Class-day roster payload; [closed] is null when the day isn't closed. */
data class StudentAttendanceRoster(
    val classId: Long,
    val className: String,
    val section: String?,
    val academicYear: String,
    /** The date the roster is for. */
    val date: String,
    val entries: List<StudentRosterRow>,
    val closed: ClosedDay? = null,
) {
    /**
     * Joins name and section with a hyphen: "5" and "B" give "5-B"; null section gives "5".
     */
    val classLabel: String get() = className + (section?.let { "-$it" } ?: "")
}
