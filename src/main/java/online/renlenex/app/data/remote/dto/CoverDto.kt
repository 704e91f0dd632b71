/*
 * Serializable record tying a timetable entry and date to optional substitute details.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * The three nullable fields default to null, so JSON that omits them still decodes.
 */
@Serializable
data class CoverDto(
    val id: Long,
    val onDate: String,
    val timetableEntryId: Long,
    val substituteTeacherId: Long? = null,
    val substituteName: String? = null,
    val reason: String? = null,
)
