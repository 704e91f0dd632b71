package online.renlenex.app.domain.model

/**
 * How full one class's teaching-period schedule is.
 */
data class ClassCoverage(
    val classId: Long,
    val className: String,
    val section: String?,
    val academicYear: String,
    val scheduleName: String? = null,
    val teachingPeriods: Int,
    val filled: Int,
    /** Filled periods that have no teacher assigned. */
    val unassignedTeacher: Int,
) {
    val displayName: String get() = listOfNotNull(className, section).joinToString(" — ")
    /**
     * A class with no teaching periods is never complete.
     */
    val isComplete: Boolean get() = teachingPeriods > 0 && filled >= teachingPeriods
    val isUntouched: Boolean get() = filled == 0
    /**
     * Zero or negative periods yield 0 instead of dividing by zero; overfilling clamps, so 12
     * filled of 10 gives 1.0.
     */
    val fraction: Float
        get() = if (teachingPeriods <= 0) 0f else (filled.toFloat() / teachingPeriods).coerceIn(0f, 1f)
}
