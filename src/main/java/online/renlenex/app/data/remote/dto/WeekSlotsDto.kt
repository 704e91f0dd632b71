/*
 * Holds one campus's week data for serialization; if scheduleId, schedules or days are missing
 * from the input, they decode to null or empty lists.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class WeekSlotsDto(
    val campusId: Long,
    val scheduleId: Long? = null,
    val schedules: List<BellScheduleDto> = emptyList(),
    val days: List<DaySlotsDto> = emptyList(),
)
