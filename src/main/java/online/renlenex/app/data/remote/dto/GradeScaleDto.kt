package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * A grading scale with its grade bands.
 */
@Serializable
data class GradeScaleDto(
    val id: Long,
    val name: String,
    val scaleUsage: String = "SCHOLASTIC",
    val isDefault: Boolean = false,
    val bands: List<GradeBandDto> = emptyList()
)
