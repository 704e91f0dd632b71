/*
 * Carries the fields sent when saving a grade scale, including its grade bands and campus.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Only name is required; fields missing from the input decode to null, false or an empty band
 * list.
 */
@Serializable
data class SaveGradeScaleRequestDto(
    val name: String,
    val scaleUsage: String? = null,
    val isDefault: Boolean = false,
    val bands: List<GradeBandInputDto> = emptyList(),
    val campusId: Long? = null
)
