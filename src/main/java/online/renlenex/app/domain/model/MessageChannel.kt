package online.renlenex.app.domain.model

/**
 * Transport channel for messaging.
 */
enum class MessageChannel(val key: String, val label: String) {
    SMS("SMS", "SMS"),
    WHATSAPP("WHATSAPP", "WhatsApp"),
    APP("APP", "App");

    /**
     * fromKey matches keys exactly and case-sensitively, so "sms" reaches SMS only through the
     * unknown-key fallback.
     */
    companion object {
        /** Resolves a key back to a channel. */
        fun fromKey(key: String?): MessageChannel =
            // A missing key falls back to WhatsApp, an unknown one to SMS.
            entries.firstOrNull { it.key == key } ?: if (key == null) WHATSAPP else SMS
    }
}
