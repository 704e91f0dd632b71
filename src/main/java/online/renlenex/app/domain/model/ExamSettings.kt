/*
 * Holds one exam's result and card options, with defaults applied when a field is omitted.
 */
package online.renlenex.app.domain.model

/** Result-calculation + card settings. */
data class ExamSettings(
    val showRank: Boolean = false,
    val board: String? = null,
    val boardLabel: String? = null,
    val aggregateRule: String = "ALL",
    val aggregateN: Int? = null,
    val anchorSubjectId: Long? = null,
    val resultRule: String = "ALL_SUBJECTS",
    val compartmentMax: Int = 1,
    val passPercent: String? = null,
    val cardTemplate: String = "STANDARD",
    val printPercentage: Boolean = true,
    val printCgpa: Boolean = false,
) {
    /**
     * Counts as configured once a board is set, regardless of the other fields.
     */
    val configured get() = board != null
}
