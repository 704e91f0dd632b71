package online.renlenex.app.domain.model

/** One subject's entry in the details table. */
data class ReportCardSubject(
    val subjectId: Long,
    val name: String,
    /** The per-exam marks for this subject. */
    val perExam: List<ReportCardSubjectMark> = emptyList(),
    val percentage: String,
    val grade: String? = null,
    val result: String,
    /** The group the subject was graded under, if any. */
    val group: String? = null,
    /** Whether the subject enters the overall aggregate/result. */
    val countedInAggregate: Boolean = true,
    /** A free-text resat / promotion-to-next-class note for this subject, e.g. `"2nd Resat Dec"`. */
    val resatIn: String? = null,
) {
    /**
     * How this subject's number splits across the exams:
     * `"Mid-Term 96/100 · Annual 125/120"`. Exams without a mark for this subject are skipped.
     */
    fun termsLine(exams: List<ReportCardExam>): String =
        exams.mapNotNull { exam ->
            perExam.firstOrNull { it.examId == exam.examId }?.let { mark ->
                val value =
                    when {
                        // Absence is checked first, so an absent mark reads "AB" even when marks
                        // are also recorded.
                        mark.isAbsent -> "AB"
                        // A mark entry with no score still lists the exam, e.g. "Annual —"; only
                        // exams with no entry at all are dropped.
                        mark.marksObtained == null -> "—"
                        else -> "${mark.marksObtained.asMark()}/${mark.maxMarks.asMark()}"
                    }
                "${exam.name} $value"
            }
        }.joinToString(" · ")
}
