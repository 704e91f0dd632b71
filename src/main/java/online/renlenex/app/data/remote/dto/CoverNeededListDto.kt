/*
 * Serializable wrapper grouping teacher entries under one date string and campus id.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class CoverNeededListDto(
    val onDate: String,
    val campusId: Long,
    val teachers: List<CoverNeededDto> = emptyList(),
)
