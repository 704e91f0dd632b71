package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/** One filled cell of a class timetable. */
@Serializable
data class TimetableEntryDto(
    val id: Long,
    val periodSlotId: Long,
    val dayOfWeek: Int,
    val position: Int,
    val subjectId: Long? = null,
    val subjectName: String? = null,
    val teacherId: Long? = null,
    val teacherName: String? = null,
    val note: String? = null,
)
