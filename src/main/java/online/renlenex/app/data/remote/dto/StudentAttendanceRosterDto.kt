/*
 * Holds one class's attendance roster for one date, decoded with kotlinx.serialization, with
 * student entries and an optional closed-day record.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Section, entries and closed have defaults so input may omit them; the other fields are required
 * for decoding.
 */
@Serializable
public data class StudentAttendanceRosterDto(
    val classId: Long,
    val className: String,
    val section: String? = null,
    val academicYear: String,
    val date: String,
    val entries: List<StudentAttendanceRosterEntryDto> = emptyList(),
    val closed: ClosedDayDto? = null,
)
