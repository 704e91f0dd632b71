/*
 * Serializable response holding a required campus id, a date string and an integer marked.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class MarkStaffAttendanceResponseDto(
    val campusId: Long,
    val date: String,
    val marked: Int,
)
