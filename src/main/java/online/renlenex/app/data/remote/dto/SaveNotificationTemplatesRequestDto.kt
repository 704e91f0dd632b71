/*
 * Serializable request carrying notification templates; campusId is optional and defaults to null.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class SaveNotificationTemplatesRequestDto(
    val templates: List<NotificationTemplateDto>,
    val campusId: Long? = null
)
