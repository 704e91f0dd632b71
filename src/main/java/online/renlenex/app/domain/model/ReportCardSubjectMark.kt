package online.renlenex.app.domain.model

/** A single per-exam mark for a subject — one subject's score recorded for one exam. */
data class ReportCardSubjectMark(
    val examId: Long,
    val marksObtained: String? = null,
    val maxMarks: String,
    val isAbsent: Boolean = false,
    /** Per-component scores — non-empty only for a component-based subject (e.g. English = WT + AS). */
    val components: List<MarkComponent> = emptyList(),
) {
    /**
     * The component breakdown of this mark: `"Mid-Term · WT 96/100 · AS 120/100"`,
     * or null when this mark has no components. The exam name is omitted when
     * no exam in [exams] matches.
     */
    fun partsLine(exams: List<ReportCardExam>): String? {
        // Null rather than an empty string, so callers can leave the line out entirely.
        if (components.isEmpty()) return null
        val term = exams.firstOrNull { it.examId == examId }?.name
        val parts =
            components.joinToString(" · ") { part ->
                val value =
                    when {
                        // Absence wins over any recorded marks for the component.
                        part.isAbsent -> "AB"
                        part.marks == null -> "—"
                        else -> part.marks.asMark()
                    }
                "${part.code} $value"
            }
        // listOfNotNull drops an unmatched exam name, so the line starts with the parts, e.g. "WT
        // 96 · AS 120".
        return listOfNotNull(term, parts).joinToString(" · ")
    }
}
