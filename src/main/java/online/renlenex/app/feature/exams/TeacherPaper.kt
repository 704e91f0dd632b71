package online.renlenex.app.feature.exams

/**
 * Marks progress on one paper from the teacher's side: how many marks are
 * entered, its mark status, and whether it has been published.
 */
data class TeacherPaper(
    val examId: Long,
    val examName: String,
    val classId: Long,
    val className: String,
    val paperId: Long,
    val subjectId: Long,
    val subjectName: String,
    val entered: Int,
    val total: Int,
    /** The paper's mark status, e.g. `SUBMITTED`. */
    val status: String,
    /** The admin's note when a paper was sent back. */
    val sentBackNote: String? = null,
    val submittedAt: String? = null,
    val published: Boolean = false,
) {
    /** A paper still in front of the teacher — not submitted and not yet published. */
    val outstanding: Boolean get() = !published && status != "SUBMITTED"
}
