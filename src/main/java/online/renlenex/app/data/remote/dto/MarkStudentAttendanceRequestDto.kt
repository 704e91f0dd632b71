/*
 * Request body with attendance entries for one class and date; markAnyway defaults to false when
 * omitted.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class MarkStudentAttendanceRequestDto(
    val classId: Long,
    val date: String,
    val entries: List<StudentAttendanceEntryInputDto>,
    val markAnyway: Boolean = false,
)
