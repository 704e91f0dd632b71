/*
 * Serializable report card entry keyed by subject id; grade becomes null when the field is
 * missing.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class ReportCardCoScholasticDto(
    val subjectId: Long,
    val name: String,
    val grade: String? = null,
)
