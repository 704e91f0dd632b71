package online.renlenex.app.domain.model

/** A component awaiting review. `status` is the raw status string. `teacherName` is the
 *  teacher's display name; null if absent. */
data class ReviewPaper(
    val paperId: Long,
    val subjectId: Long,
    val subjectName: String,
    val maxMarks: String,
    val passMarks: String,
    val status: String,
    val entered: Int = 0,
    val expected: Int = 0,
    val submittedAt: String? = null,
    val submittedBy: String? = null,
    val sentBackNote: String? = null,
    val teacherName: String? = null,
)
