package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Absent and on-leave counts for one [date], together with the individual [entries].
 */
@Serializable
data class AbsentStudentsDto(
    val date: String,
    val absent: Int = 0,
    val onLeave: Int = 0,
    val entries: List<AbsentStudentDto> = emptyList(),
)
