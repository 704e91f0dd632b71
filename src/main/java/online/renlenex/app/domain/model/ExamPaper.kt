package online.renlenex.app.domain.model

/**
 * One paper within an exam. An unsplit paper carries no [components].
 */
data class ExamPaper(
    val id: Long,
    val subjectId: Long,
    val subjectName: String,
    val maxMarks: String,
    val passMarks: String,
    val examDate: String? = null,
    val gradedOnly: Boolean = false,
    val components: List<ExamComponent> = emptyList(),
    val schemeId: Long? = null,
    val reviewStatus: String = "NOT_STARTED",
    val submittedAt: String? = null,
    /** Note left when the paper was sent back, if any. */
    val sentBackNote: String? = null,
) {
    /**
     * An unsplit paper still takes one slot, and a split paper takes one per component, so three
     * components give 3.
     */
    val slots: Int get() = if (components.isEmpty()) 1 else components.size
    val isSplit: Boolean get() = components.isNotEmpty()
}
