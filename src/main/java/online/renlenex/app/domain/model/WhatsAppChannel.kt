package online.renlenex.app.domain.model

/**
 * The school's own WhatsApp channel — no secrets, just whether each is held.
 */
data class WhatsAppChannel(
    /** Whether the channel is switched on. */
    val enabled: Boolean = false,
    val phoneNumberId: String = "",
    val wabaId: String = "",
    val displayPhone: String = "",
    val hasToken: Boolean = false,
    /** When the connection was last verified. */
    val verifiedAt: String? = null,
    val hasWebhookSecret: Boolean = false,
)
