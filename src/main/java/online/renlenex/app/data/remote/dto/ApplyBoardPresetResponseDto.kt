/*
 * Serializable response with the board, the created and skipped lists, which default to empty, and
 * the required exam settings.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class ApplyBoardPresetResponseDto(
    val board: String,
    val created: List<String> = emptyList(),
    val skipped: List<String> = emptyList(),
    val settings: ExamSettingDto,
)
