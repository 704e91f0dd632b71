/*
 * Carries one timetable period in serialized form, with its class, times, optional subject and
 * teacher, and an optional nested cover.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Fields left out of the input take their defaults when decoded, but a missing field without a
 * default makes decoding fail.
 */
@Serializable
data class CoverPeriodDto(
    val timetableEntryId: Long,
    val dayOfWeek: Int = 0,
    val position: Int,
    val label: String,
    val startTime: String,
    val endTime: String,
    val isBreak: Boolean = false,
    val classId: Long,
    val className: String,
    val section: String? = null,
    val subjectId: Long? = null,
    val subjectName: String? = null,
    val note: String? = null,
    val teacherId: Long? = null,
    val teacherName: String? = null,
    val cover: CoverDto? = null,
)
