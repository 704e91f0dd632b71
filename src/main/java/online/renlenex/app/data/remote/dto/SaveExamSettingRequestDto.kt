/*
 * A serializable request body with optional exam-setting fields, suited to sending partial
 * settings.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Every property is nullable and defaults to null, so callers set only the fields they have.
 */
@Serializable
data class SaveExamSettingRequestDto(
    val showRank: Boolean? = null,
    val board: String? = null,
    val boardLabel: String? = null,
    val aggregateRule: String? = null,
    val aggregateN: Int? = null,
    val aggregateAnchorSubjectId: Long? = null,
    val resultRule: String? = null,
    val compartmentMax: Int? = null,
    val passPercent: String? = null,
    val cardTemplate: String? = null,
    val printPercentage: Boolean? = null,
    val printCgpa: Boolean? = null,
)
