/*
 * Serializable request body holding mark entries, which default to an empty list, and an optional
 * reason.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class SaveMarksRequestDto(
    val entries: List<MarkInputDto> = emptyList(),
    val reason: String? = null,
)
