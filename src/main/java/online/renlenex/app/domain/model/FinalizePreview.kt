package online.renlenex.app.domain.model

/** The result of a Finalize Results preview — the students and what changed. */
data class FinalizePreview(
    val classId: Long,
    val className: String,
    val section: String? = null,
    val examName: String? = null,
    val academicYear: String,
    val isCorrection: Boolean = false,
    val previousFinalizedAt: String? = null,
    val students: List<FinalizePreviewStudent> = emptyList(),
) {
    /** Students whose result changed. */
    val changed: List<FinalizePreviewStudent> get() = students.filter { it.changed }

    /** How many students are unchanged. */
    val unchangedCount: Int get() = students.size - changed.size
}
