/*
 * Carries one campus's staff attendance roster for a date string, as a serializable data class.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * When the payload omits them, entries decode as an empty list and closed as null.
 */
@Serializable
data class StaffAttendanceRosterDto(
    val campusId: Long,
    val date: String,
    val entries: List<StaffAttendanceRosterEntryDto> = emptyList(),
    val closed: ClosedDayDto? = null,
)
