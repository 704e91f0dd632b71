package online.renlenex.app.domain.model

/** The papers (subjects) in one exam for one class. */
data class ExamPapers(
    val examId: Long,
    val examName: String,
    val classId: Long,
    val className: String,
    val section: String? = null,
    val papers: List<ExamPaper> = emptyList(),
)
