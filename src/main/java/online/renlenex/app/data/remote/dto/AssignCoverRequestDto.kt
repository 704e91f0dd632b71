/*
 * Serializable request body for cover on one timetable entry and date, with optional substitute
 * teacher and reason.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class AssignCoverRequestDto(
    val timetableEntryId: Long,
    val onDate: String,
    val substituteTeacherId: Long? = null,
    val reason: String? = null,
)
