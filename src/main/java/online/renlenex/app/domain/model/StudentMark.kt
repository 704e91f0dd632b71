package online.renlenex.app.domain.model

/**
 * One student's mark on a paper, optionally for a single component of it.
 */
data class StudentMark(
    val paperId: Long, val subjectId: Long, val componentId: Long? = null,
    val marks: String? = null, val grade: String? = null, val state: String = "ENTERED",
    /** The student was absent; the mark counts as recorded without marks or grade. */
    val isAbsent: Boolean = false,
    /** Grace marks and the reason they were given. */
    val graceMarks: String? = null, val graceReason: String? = null,
    /** The mark this one replaced. */
    val previousMarks: String? = null,
) {
    /**
     * Absence alone counts as recorded. Otherwise a non-blank mark or grade is needed, so a
     * whitespace-only mark with no grade stays unrecorded.
     */
    val isRecorded: Boolean get() = isAbsent || !marks.isNullOrBlank() || !grade.isNullOrBlank()
}
