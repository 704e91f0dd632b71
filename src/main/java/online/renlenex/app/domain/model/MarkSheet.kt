package online.renlenex.app.domain.model

/**
 * The mark-sheet for one student in one exam: per-subject [lines] plus the totals, grade and result.
 * Marks arrive already formatted as display strings.
 */
data class MarkSheet(
    val examId: Long,
    val examName: String,
    val academicYear: String,
    val status: ExamStatus,
    val studentId: Long,
    val studentName: String,
    val className: String,
    val section: String? = null,
    val rollNo: String? = null,
    val lines: List<MarkSheetLine> = emptyList(),
    val totalMarks: String,
    val totalMaxMarks: String,
    val percentage: String,
    val grade: String? = null,
    val result: String,                 // PASS · FAIL · INCOMPLETE · …
    val resultFormat: String = "MARKS_GRADE",
    // Whether the PASS/FAIL verdict may be shown.
    val passFailShown: Boolean = true,
) {
    /** Whether the result is INCOMPLETE. */
    val isIncomplete: Boolean get() = result == "INCOMPLETE"

    /** Whether to render the verdict line: when pass/fail may be shown, or the result is INCOMPLETE. */
    val showsVerdict: Boolean get() = passFailShown || isIncomplete
}
