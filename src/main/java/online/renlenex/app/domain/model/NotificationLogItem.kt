/*
 * Records one notification log entry: event may be null while eventLabel still holds display text,
 * the enrichment fields default to null, and channel defaults to WhatsApp.
 */
package online.renlenex.app.domain.model

data class NotificationLogItem(
    val id: Long,
    val event: NotificationEvent?,
    val eventLabel: String,
    val refType: String,
    val refId: Long,
    val toPhone: String,
    val status: MessageStatus,
    val error: String?,
    val createdAt: String,
    // Optional enrichment fields.
    val studentName: String? = null,
    val className: String? = null,
    val guardianName: String? = null,
    val message: String? = null,
    val channel: MessageChannel = MessageChannel.WHATSAPP,
    val recipientIsStudent: Boolean = false,
)
