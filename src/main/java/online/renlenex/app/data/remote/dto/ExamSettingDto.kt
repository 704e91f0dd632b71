/*
 * Exam settings as decoded by kotlinx.serialization from the remote data layer; every field has a
 * default, so keys missing from the input take those values.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Rule and template fields are plain strings rather than enums, so any text value decodes without
 * error.
 */
@Serializable
data class ExamSettingDto(
    val showRank: Boolean = false,
    val board: String? = null,
    val boardLabel: String? = null,
    val aggregateRule: String = "ALL",
    val aggregateN: Int? = null,
    val aggregateAnchorSubjectId: Long? = null,
    val resultRule: String = "ALL_SUBJECTS",
    val compartmentMax: Int = 1,
    val passPercent: String? = null,
    val cardTemplate: String = "STANDARD",
    val printPercentage: Boolean = true,
    val printCgpa: Boolean = false,
)
