/*
 * Holds one selectable subject, decoded by kotlinx.serialization and identified by a numeric
 * subjectId.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * subjectId has no default, so input without it fails to decode; a missing name or mine falls back
 * to its default.
 */
@Serializable
data class HomeworkSubjectOptionDto(
    val subjectId: Long,
    val name: String = "",
    val mine: Boolean = false,
)
