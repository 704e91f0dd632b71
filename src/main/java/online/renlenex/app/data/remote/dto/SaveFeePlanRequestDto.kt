/*
 * Serializable fee-plan save request for one academic year; campusId defaults to null and cells to
 * an empty list when omitted.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class SaveFeePlanRequestDto(
    val academicYear: String,
    val campusId: Long? = null,
    val cells: List<FeePlanCellInputDto> = emptyList(),
)
