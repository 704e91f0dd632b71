/*
 * Serializable timetable entry keyed by a period slot, with subject, teacher and note optional.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class TimetableEntryInputDto(
    val periodSlotId: Long,
    val subjectId: Long? = null,
    val teacherId: Long? = null,
    val note: String? = null,
)
