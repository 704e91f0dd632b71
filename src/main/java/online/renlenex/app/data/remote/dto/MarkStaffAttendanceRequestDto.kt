/*
 * Serializable request holding a date, staff attendance entries and an optional campus id that
 * defaults to null.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class MarkStaffAttendanceRequestDto(
    val date: String,
    val entries: List<StaffAttendanceEntryInputDto>,
    val campusId: Long? = null,
)
