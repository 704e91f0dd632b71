/*
 * Serializable payload for creating a charge item, with an optional string amount and active
 * defaulting to true.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class CreateChargeItemDto(
    val name: String,
    val defaultAmount: String? = null,
    val active: Boolean = true,
    val campusId: Long? = null,
)
