package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * DTO for a class's timetable as returned by the remote API.
 */

@Serializable
data class ClassTimetableDto(
    val classId: Long,
    val className: String,
    val section: String? = null,
    val academicYear: String,
    val scheduleId: Long? = null,
    val scheduleName: String? = null,
    val followsDefault: Boolean = true,
    val days: List<DaySlotsDto> = emptyList(),
    val entries: List<TimetableEntryDto> = emptyList(),
)
