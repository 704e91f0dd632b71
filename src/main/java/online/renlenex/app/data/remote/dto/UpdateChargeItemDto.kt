/*
 * Serializable holder for a charge item's name, default amount and active flag, each optional and
 * null unless set.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class UpdateChargeItemDto(
    val name: String? = null,
    val defaultAmount: String? = null,
    val active: Boolean? = null,
)
