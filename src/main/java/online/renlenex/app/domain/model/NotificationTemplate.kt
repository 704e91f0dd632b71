package online.renlenex.app.domain.model

/**
 * A notification template for one [NotificationEvent]: the Meta template name and language
 * used for sending, plus a plain [body].
 */
data class NotificationTemplate(
    val event: NotificationEvent,
    val metaTemplateName: String = "",
    val languageCode: String = "en",
    val enabled: Boolean = true,
    val channel: MessageChannel = MessageChannel.WHATSAPP,
    val body: String = "",
)
