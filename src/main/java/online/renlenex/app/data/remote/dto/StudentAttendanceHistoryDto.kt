package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * A student's attendance summary between `from` and `to`, with the per-day entries in `days`
 * and the closed days in `closedDays`.
 */
@Serializable
data class StudentAttendanceHistoryDto(
    val studentId: Long,
    val from: String,
    val to: String,
    val present: Int = 0,
    val absent: Int = 0,
    val late: Int = 0,
    val halfDay: Int = 0,
    val leave: Int = 0,
    val marked: Int = 0,
    val percent: String = "0.0",
    val days: List<AttendanceDayDto> = emptyList(),
    /** Number of working days in the range; zero when absent from the payload. */
    val workingDays: Int = 0,
    /** Number of closed marks in the range. */
    val closedMarks: Int = 0,
    val closedDays: List<ClosedDayDto> = emptyList(),
)
