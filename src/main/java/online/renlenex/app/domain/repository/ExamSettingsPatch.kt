package online.renlenex.app.domain.repository

/**
 * Partial update to the exam settings. Every field is optional and defaults to null.
 */
data class ExamSettingsPatch(
    val showRank: Boolean? = null,
    val board: String? = null,
    val boardLabel: String? = null,
    val aggregateRule: String? = null,
    val aggregateN: Int? = null,
    val anchorSubjectId: Long? = null,
    val resultRule: String? = null,
    val compartmentMax: Int? = null,
    val passPercent: String? = null,
    val cardTemplate: String? = null,
    val printPercentage: Boolean? = null,
    val printCgpa: Boolean? = null,
)
