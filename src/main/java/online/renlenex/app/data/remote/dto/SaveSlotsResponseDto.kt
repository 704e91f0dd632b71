package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Response for saving slots. Returns the affected schedules and days, whether
 * the request was a dry run, and the entries that were dropped, grouped by class.
 */
@Serializable
data class SaveSlotsResponseDto(
    val campusId: Long,
    val scheduleId: Long? = null,
    val schedules: List<BellScheduleDto> = emptyList(),
    val days: List<DaySlotsDto> = emptyList(),
    val dryRun: Boolean = false,
    val droppedEntries: Int = 0,
    val droppedBy: List<DroppedEntriesByClassDto> = emptyList(),
)
