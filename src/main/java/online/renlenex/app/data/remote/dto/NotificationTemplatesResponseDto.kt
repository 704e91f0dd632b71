package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/** A campus's notification templates. */
@Serializable
data class NotificationTemplatesResponseDto(
    val campusId: Long,
    val templates: List<NotificationTemplateDto> = emptyList(),
)
