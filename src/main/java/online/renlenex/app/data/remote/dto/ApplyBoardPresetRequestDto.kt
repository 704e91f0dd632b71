/*
 * Serializable request body listing board parts and an optional campusId, defaulting to empty and
 * null.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class ApplyBoardPresetRequestDto(
    val parts: List<String> = emptyList(),
    val campusId: Long? = null,
)
