/*
 * Serializable fee plan for one campus and academic year; a missing classes field decodes as an
 * empty list.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class FeePlanResponseDto(
    val academicYear: String,
    val campusId: Long,
    val classes: List<FeePlanClassRowDto> = emptyList(),
)
