package online.renlenex.app.domain.model

/**
 * One exam's marks grid for a class: the exam's papers (columns) and one entry per student (rows).
 *
 * @param status the exam's current status.
 * @param classSize number of students in the class, if known.
 * @param classPublished whether the class's results are published.
 * @param resultFormat the exam's scoring scheme, "MARKS_GRADE" by default.
 */
data class MarksRoster(
    val examId: Long,
    val examName: String,
    val status: ExamStatus,
    val classId: Long,
    val className: String,
    val section: String? = null,
    val papers: List<ExamPaper> = emptyList(),
    val entries: List<MarksRosterEntry> = emptyList(),
    val entered: Int = 0,
    val total: Int = 0,
    /** Name of the exam this one supplements, if any. */
    val supplementsExamName: String? = null,
    /** Replacement rule of a resit exam; null for an ordinary exam. */
    val replacementRule: String? = null,
    val classSize: Int? = null,
    val classPublished: Boolean = false,
    val resultFormat: String = "MARKS_GRADE",
) {
    /** True when the exam has a replacement rule, i.e. it is a resit. */
    val isResit: Boolean get() = replacementRule != null
}
