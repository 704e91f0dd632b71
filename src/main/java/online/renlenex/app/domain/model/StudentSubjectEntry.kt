package online.renlenex.app.domain.model

/**
 * One per-student subject adjustment: a drop (a class subject the student skips, EXEMPTED) or an
 * add (any other kind). [subjectName] is for display.
 */
data class StudentSubjectEntry(
    val subjectId: Long,
    val subjectName: String? = null,
    /** `EXEMPTED` for a drop; any other value counts as an add. */
    val kind: String = "ELECTIVE",
    val note: String? = null,
)
