/*
 * Holds one student's attendance summary for the from-to range, with counts, a percentage and
 * per-day lists.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Omitted counts decode as zero and omitted lists as empty.
 */
@Serializable
data class ParentAttendanceDto(
    val studentId: Long,
    val from: String,
    val to: String,
    val present: Int = 0,
    val absent: Int = 0,
    val late: Int = 0,
    val percentage: Int = 0,
    val days: List<ParentAttendanceDayDto> = emptyList(),
    val closedDays: List<ClosedDayDto> = emptyList(),
)
