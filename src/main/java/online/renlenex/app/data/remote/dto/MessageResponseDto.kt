/*
 * Decoded response holding one message string, which has no default and must be present.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class MessageResponseDto(
    val message: String,
)
