package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * A notification template for one event key, with its template name, language, channel,
 * enabled state and optional body text.
 */
@Serializable
data class NotificationTemplateDto(
    val eventKey: String,
    val metaTemplateName: String? = null,
    val languageCode: String = "en",
    val enabled: Boolean = true,
    val channel: String = "WHATSAPP",
    val body: String? = null,
)
