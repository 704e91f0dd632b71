package online.renlenex.app.domain.model

/** One candidate row of an exam's marks grid. */
data class ExamCandidate(
    val id: Long,
    val studentId: Long,
    val studentName: String,
    val admissionNo: String? = null,
    val rollNo: String? = null,
    val classId: Long,
    val className: String,
    val section: String? = null,
    val subjectId: Long,
    val subjectName: String,
    /** Prior exam's marks for this subject. */
    val previousMarks: String? = null,
    val previousMax: String? = null,
    val passMarks: String? = null,
    val marked: Boolean = false
) {
    /** "marks/max" of the prior exam, or a dash when either part is missing. */
    val previousLine: String
        get() = if (previousMarks != null && previousMax != null) "$previousMarks/$previousMax" else "—"
}
