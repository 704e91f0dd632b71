/*
 * Serializable record of one thread message, flagging whether the school sent it.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class ParentThreadMessageDto(
    val id: Long,
    val body: String,
    val fromSchool: Boolean,
    val sentAt: String,
)
