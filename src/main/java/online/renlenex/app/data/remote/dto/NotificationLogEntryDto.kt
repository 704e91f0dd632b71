/*
 * Holds one decoded log record of a notification sent to a phone, linked to a referenced item by
 * type and id, with its delivery status and optional error.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be missing from the input, so a record without a channel decodes as
 * "WHATSAPP".
 */
@Serializable
data class NotificationLogEntryDto(
    val id: Long,
    val eventKey: String,
    val eventLabel: String = "",
    val refType: String,
    val refId: Long,
    val toPhone: String,
    val status: String,
    val error: String? = null,
    val createdAt: String,
    val studentName: String? = null,
    val className: String? = null,
    val guardianName: String? = null,
    val message: String? = null,
    val channel: String = "WHATSAPP",
    val recipientIsStudent: Boolean = false
)
