/*
 * Serializable slot list for one weekday, with slots defaulting to empty when missing.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class DaySlotsDto(
    val dayOfWeek: Int,
    val slots: List<PeriodSlotDto> = emptyList(),
)
