package online.renlenex.app.domain.model

/** One student's final snapshot + subject results in a finalized exam. */
data class FinalizedStudent(
    val studentId: Long,
    val admissionNo: String? = null,
    val totalMarks: String? = null,
    val maxMarks: String? = null,
    val percentage: String,
    val grade: String? = null,
    val cgpa: String? = null,
    val outcome: String,
    val classRank: Int? = null,
    val subjects: List<FinalizedSubject> = emptyList(),
)
