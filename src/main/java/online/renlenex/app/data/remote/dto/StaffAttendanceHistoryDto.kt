/*
 * Holds one employee's attendance summary for a from–to range: counts per status, a percent string
 * and the daily entries.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * The defaults let payloads that leave out the counts, percent or days still decode.
 */
@Serializable
data class StaffAttendanceHistoryDto(
    val employeeId: Long,
    val from: String,
    val to: String,
    val present: Int = 0,
    val absent: Int = 0,
    val late: Int = 0,
    val halfDay: Int = 0,
    val onLeave: Int = 0,
    val weekOff: Int = 0,
    val marked: Int = 0,
    val percent: String = "0.0",
    val days: List<AttendanceDayDto> = emptyList(),
)
