/*
 * Serializable payload pairing a day-of-week number with that day's period slot inputs.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class DaySlotsInputDto(val dayOfWeek: Int, val slots: List<PeriodSlotInputDto>)
