package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Wire format for a master "charge item".
 *
 * `defaultAmount`, `active` and `displayOrder` are optional on the wire (defaulted so a missing
 * field decodes).
 */
@Serializable
data class ChargeItemDto(
    val id: Long,
    val name: String,
    val defaultAmount: String? = null,
    val active: Boolean = true,
    val displayOrder: Int = 0,
)
