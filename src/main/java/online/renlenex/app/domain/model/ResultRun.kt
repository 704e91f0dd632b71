package online.renlenex.app.domain.model

/**
 * One finalised result run.
 *
 * supersedesId points at the run this one replaced, and isCurrent marks the run on show.
 * A null examId is a year's report card.
 */
data class ResultRun(
    val id: Long,
    val academicYear: String,
    /** Null for a year's report card run. */
    val examId: Long? = null,
    val examName: String? = null,
    val classId: Long,
    val className: String? = null,
    val studentCount: Int = 0,
    val supersedesId: Long? = null,
    val reason: String? = null,
    val finalizedAt: String,
    val finalizedBy: String? = null,
    val isCurrent: Boolean = true,
    /** The frozen snapshot JSON; null when not loaded. */
    val snapshot: String? = null,
) {
    /** True for an exam's run, false for a year's report card. */
    val isForExam: Boolean get() = examId != null

    /** The display name for this run. */
    val title: String get() = examName ?: "Year's report card"
}
