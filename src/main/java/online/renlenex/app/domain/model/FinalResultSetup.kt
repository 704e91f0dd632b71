package online.renlenex.app.domain.model

/**
 * The class's final result configuration: which exams make up the final result, their
 * total weightage and the result format.
 *
 * [totalWeight] is the sum of the components' weightages as entered; [isComplete] reports
 * whether it adds up to 100.
 */
data class FinalResultSetup(
    val academicYear: String,
    val exams: List<FinalResultExam> = emptyList(),
    val totalWeight: String = "0",
    /** Defaults to "MARKS_GRADE". */
    val resultFormat: String = "MARKS_GRADE",
    /** The grading scale used for the final result, if any. */
    val gradeScaleId: Long? = null,
    val gradeScaleName: String? = null,
) {
    /** The total as a number, for comparisons; 0 when it doesn't parse. */
    val total: Double get() = totalWeight.toDoubleOrNull() ?: 0.0

    /** True once the components add up to exactly 100. */
    val isComplete: Boolean get() = total == 100.0
}
