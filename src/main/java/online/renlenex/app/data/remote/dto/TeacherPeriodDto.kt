package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * One period row of a teacher's schedule.
 */
@Serializable
data class TeacherPeriodDto(
    val entryId: Long,
    val periodSlotId: Long,
    val dayOfWeek: Int,
    val position: Int,
    val label: String,
    val startTime: String,
    val endTime: String,
    val classId: Long,
    val className: String,
    val section: String? = null,
    val subjectId: Long? = null,
    val subjectName: String? = null,
    val note: String? = null,
)
