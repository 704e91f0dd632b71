/*
 * Serializable data carrier pairing one timetable entry, date and time range with two candidate
 * lists.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Both lists default to empty, so kotlinx.serialization still decodes input that omits either key.
 */
@Serializable
data class CoverCandidatesDto(
    val timetableEntryId: Long,
    val onDate: String,
    val startTime: String,
    val endTime: String,
    val free: List<CoverCandidateDto> = emptyList(),
    val unavailable: List<CoverCandidateDto> = emptyList(),
)
