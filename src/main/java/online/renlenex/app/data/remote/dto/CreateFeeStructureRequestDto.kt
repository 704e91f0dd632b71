/*
 * Serializable request body for creating a class's fee structure for one academic year.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Campus defaults to null and heads to an empty list when omitted.
 */
@Serializable
data class CreateFeeStructureRequestDto(
    val classId: Long,
    val academicYear: String,
    val campusId: Long? = null,
    val heads: List<FeeHeadInputDto> = emptyList(),
)
