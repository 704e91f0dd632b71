/*
 * Serializable request body carrying per-day slot inputs; campusId and scheduleId default to null
 * and dryRun to false.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class SaveSlotsRequestDto(
    val days: List<DaySlotsInputDto>,
    val campusId: Long? = null,
    val scheduleId: Long? = null,
    val dryRun: Boolean = false,
)
