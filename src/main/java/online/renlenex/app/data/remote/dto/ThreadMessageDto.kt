package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Wire shape for a single message in a conversation thread.
 */
@Serializable
data class ThreadMessageDto(
    val id: Long,
    val body: String,
    val outbound: Boolean,
    val authorName: String? = null,
    val sentAt: String,
    val status: String,
    val channel: String,
    val error: String? = null,
)
