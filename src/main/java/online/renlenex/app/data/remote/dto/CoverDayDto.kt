package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * One teacher's cover periods for a single date.
 */
@Serializable
data class CoverDayDto(
    val teacherId: Long,
    val teacherName: String? = null,
    val onDate: String,
    val dayOfWeek: Int,
    val periods: List<CoverPeriodDto> = emptyList(),
    val closed: ClosedDayDto? = null,
)
