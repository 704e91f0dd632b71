package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/** Request body for a parent's reply. */
@Serializable
data class ParentReplyRequestDto(
    val body: String,
)
