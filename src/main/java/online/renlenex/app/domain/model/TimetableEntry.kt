package online.renlenex.app.domain.model

/** One assignment on the timetable grid. */
data class TimetableEntry(
    val id: Long,
    val periodSlotId: Long,
    /** 1 = Monday … 7 = Sunday. */
    val dayOfWeek: Int,
    val position: Int,
    val subjectId: Long?,
    val subjectName: String?,
    val teacherId: Long?,
    val teacherName: String?,
    val note: String?,
) {
    /** What the cell shows: the subject, or else the note. */
    val title: String get() = subjectName ?: note ?: ""

    /**
     * True for every entry without a teacher id, note-only cells included.
     */
    val needsTeacher: Boolean get() = teacherId == null
}
