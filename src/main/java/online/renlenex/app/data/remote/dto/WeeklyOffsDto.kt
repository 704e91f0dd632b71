/*
 * Serializable holder for a campus's weekly offs and its bell-schedule days off.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so keys missing from the input decode to 0, empty or false.
 */
@Serializable
data class WeeklyOffsDto(
    val campusId: Long = 0,
    val offs: List<WeeklyOffDto> = emptyList(),
    val bellScheduleDaysOff: List<Int> = emptyList(),
    val hasBellSchedule: Boolean = false,
)
