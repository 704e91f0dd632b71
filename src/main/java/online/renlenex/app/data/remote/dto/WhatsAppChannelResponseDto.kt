/*
 * Serializable WhatsApp channel settings for one campus.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Only campusId is required in JSON; absent fields take these defaults, and the token and secret
 * appear only as presence flags.
 */
@Serializable
data class WhatsAppChannelResponseDto(
    val campusId: Long,
    val enabled: Boolean = false,
    val phoneNumberId: String = "",
    val wabaId: String? = null,
    val displayPhone: String? = null,
    val hasToken: Boolean = false,
    val verifiedAt: String? = null,
    val hasWebhookSecret: Boolean = false,
)
