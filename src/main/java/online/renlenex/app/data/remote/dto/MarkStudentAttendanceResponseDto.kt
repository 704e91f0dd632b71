/*
 * Serializable response carrying a class id, a date string and an integer marked field.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class MarkStudentAttendanceResponseDto(
    val classId: Long,
    val date: String,
    val marked: Int,
)
