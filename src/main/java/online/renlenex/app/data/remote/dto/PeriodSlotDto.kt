/*
 * Serializable slot for a day and position, with start and end times kept as unparsed strings.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class PeriodSlotDto(
    val id: Long,
    val dayOfWeek: Int,
    val position: Int,
    val label: String,
    val startTime: String,
    val endTime: String,
    val isBreak: Boolean,
)
