package online.renlenex.app.domain.model

/**
 * One day's absentees across every class, with an [entries] row per student.
 */
data class AbsentStudents(
    val date: String,
    val absent: Int,
    val onLeave: Int,
    val entries: List<AbsentStudentRow>
) {
    /** Entries bucketed by class, groups kept in the order their first student appears. */
    val byClass: List<Pair<String, List<AbsentStudentRow>>>
        get() = entries.groupBy(AbsentStudentRow::classLabel).toList()
}
