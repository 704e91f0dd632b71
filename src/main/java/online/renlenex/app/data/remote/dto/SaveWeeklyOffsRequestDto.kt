/*
 * Serializable request body pairing an optional campus id with weekly off entries.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class SaveWeeklyOffsRequestDto(
    val campusId: Long? = null,
    val offs: List<WeeklyOffDto> = emptyList(),
)
