/*
 * Serializable request body holding timetable entries under one entries field.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class SaveClassTimetableRequestDto(
    val entries: List<TimetableEntryInputDto>,
)
