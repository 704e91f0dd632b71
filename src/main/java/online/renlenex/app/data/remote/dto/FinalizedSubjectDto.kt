/*
 * Serializable record of one subject's finalized result, with marks, percentage and grade kept as
 * optional strings.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Fields missing from the input take their defaults: state "ENTERED", passed and counted true, the
 * others null.
 */
@Serializable
data class FinalizedSubjectDto(
    val subjectId: Long,
    val name: String,
    val obtained: String? = null,
    val maxMarks: String? = null,
    val percentage: String? = null,
    val grade: String? = null,
    val state: String = "ENTERED",
    val passed: Boolean = true,
    val counted: Boolean = true,
)
