/*
 * Serializable fee structure for one campus, class and academic year; missing heads decode as an
 * empty list.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class FeeStructureResponseDto(
    val id: Long,
    val campusId: Long,
    val classId: Long,
    val academicYear: String,
    val heads: List<FeeHeadResponseDto> = emptyList(),
)
