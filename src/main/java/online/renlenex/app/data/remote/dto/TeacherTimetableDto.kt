/*
 * Describes a teacher's timetable payload for kotlinx.serialization, with optional teacher details
 * and lists of days, periods and cover.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Only today and todayDayOfWeek lack defaults, so decoding throws if either key is absent, while
 * missing lists become empty.
 */
@Serializable
data class TeacherTimetableDto(
    val teacherId: Long? = null,
    val teacherName: String? = null,
    val today: String,
    val todayDayOfWeek: Int,
    val days: List<DaySlotsDto> = emptyList(),
    val periods: List<TeacherPeriodDto> = emptyList(),
    val cover: List<CoverPeriodDto> = emptyList(),
    val todayClosed: ClosedDayDto? = null
)
