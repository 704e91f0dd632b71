/*
 * Serializable campus calendar over a from–to range with working-day count and closed days;
 * defaults let absent JSON keys still decode.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class SchoolCalendarDto(
    val campusId: Long = 0L,
    val from: String = "",
    val to: String = "",
    val workingDays: Int = 0,
    val closedDays: List<ClosedDayDto> = emptyList(),
)
