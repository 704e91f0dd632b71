/*
 * Serializable input for one grade band, with its percent bounds and grade point carried as
 * strings.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class GradeBandInputDto(
    val grade: String,
    val minPercent: String,
    val maxPercent: String,
    val gradePoint: String? = null,
    val description: String? = null,
)
