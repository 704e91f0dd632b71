/*
 * Serializable grade band: percent bounds are kept as strings, and grade point and description
 * default to null when omitted.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class GradeBandDto(
    val grade: String,
    val minPercent: String,
    val maxPercent: String,
    val gradePoint: String? = null,
    val description: String? = null,
)
