package online.renlenex.app.domain.model

/**
 * One student's report for one year.
 */
data class ReportCard(
    val studentId: Long,
    val studentName: String,
    val admissionNo: String,
    val rollNo: String? = null,
    val className: String,
    val section: String? = null,
    val academicYear: String,
    val exams: List<ReportCardExam> = emptyList(),
    val subjects: List<ReportCardSubject> = emptyList(),
    val coScholastic: List<ReportCardCoScholastic> = emptyList(),

    val percentage: String,
    val grade: String? = null,
    val result: String,
    val cgpa: String? = null,
    /** Whether the percentage is shown on the report. */
    val percentageShown: Boolean = true,
    /** How the headline figure was combined. */
    val aggregateNote: String? = null,

    val rank: Int? = null,
    val classSize: Int? = null,
    val attendancePercent: String? = null,
    val remark: String? = null,

    /** The report's result format; MARKS_GRADE by default. */
    val resultFormat: String = "MARKS_GRADE",
    /** Total of the exam weights. */
    val weightTotal: String = "100",
    /** Whether the report is complete. */
    val complete: Boolean = true,
    /** Whether a pass/fail verdict is shown. */
    val passFailShown: Boolean = true
) {
    /**
     * This reads only result, never complete, so a report with complete false but some other
     * result is not counted as incomplete here. An incomplete result makes showsVerdict true even
     * when passFailShown is false, so the verdict still appears.
     */
    val isIncomplete: Boolean get() = result == "INCOMPLETE"

    /**
     * Whether the report states a verdict: when pass/fail is shown, or when the
     * result is incomplete.
     */
    val showsVerdict: Boolean get() = passFailShown || isIncomplete
}
