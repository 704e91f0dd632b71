package online.renlenex.app.feature.timetable

/** The edit state of one timetable cell: subject, teacher and note, each optional. */
data class CellDraft(
    val subjectId: Long? = null,
    val subjectName: String? = null,
    val teacherId: Long? = null,
    val teacherName: String? = null,
    val note: String? = null,
) {
    /** Nothing set: no subject, no teacher and no note. */
    val isEmpty: Boolean get() = subjectId == null && teacherId == null && note.isNullOrBlank()
}
