package online.renlenex.app.domain.model

/** The WhatsApp channel as edited in settings: the fields, the typed secrets and the template names. */
data class DeliveryChannelDraft(
    val enabled: Boolean,
    val phoneNumberId: String,
    val wabaId: String?,
    val displayPhone: String,
    /** Null keeps the stored token. */
    val accessToken: String?,
    /** Null keeps the stored secret. */
    val webhookAppSecret: String?,
    val templates: List<NotificationTemplateDraft>,
)

/** The Meta template one event is sent with. */
data class NotificationTemplateDraft(
    val event: NotificationEvent,
    val metaTemplateName: String,
    val languageCode: String,
)
