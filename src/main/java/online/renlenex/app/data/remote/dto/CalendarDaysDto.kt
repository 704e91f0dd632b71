/*
 * Serializable payload pairing a campus id and from/to strings with day entries.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Missing fields decode to these defaults instead of failing.
 */
@Serializable
data class CalendarDaysDto(
    val campusId: Long = 0L,
    val from: String = "",
    val to: String = "",
    val entries: List<CalendarDayDto> = emptyList()
)
