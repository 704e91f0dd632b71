/*
 * Request body for saving a WhatsApp channel, made serializable with kotlinx.serialization.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Only enabled and phoneNumberId are required; every other field defaults to null, so callers may
 * leave it out.
 */
@Serializable
data class SaveWhatsAppChannelRequestDto(
    val enabled: Boolean,
    val phoneNumberId: String,
    val wabaId: String? = null,
    val displayPhone: String? = null,
    val accessToken: String? = null,
    val webhookAppSecret: String? = null,
    val campusId: Long? = null,
)
