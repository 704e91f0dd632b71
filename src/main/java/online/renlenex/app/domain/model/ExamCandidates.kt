package online.renlenex.app.domain.model

/**
 * The candidates of an exam that supplements another (source) exam.
 */
data class ExamCandidates(
    val examId: Long,
    val examName: String,
    val supplementsExamId: Long,      // the source exam this one supplements
    val supplementsExamName: String,
    val replacementRule: String,
    val status: ExamStatus,
    /** null while the source exam is not finalized. */
    val sourceFinalizedAt: String? = null,
    val candidates: List<ExamCandidate> = emptyList()
) {
    /** True once the source exam is finalized and this one is still a draft. */
    val canSeed: Boolean get() = sourceFinalizedAt != null && status == ExamStatus.DRAFT
    /**
     * A student appears once per subject row, so ids are deduplicated: rows for students 7, 7 and
     * 9 count two.
     */
    val studentCount: Int get() = candidates.map { it.studentId }.distinct().size
}
