/*
 * Serializable purchase line holding a variant id, a quantity and an optional unit cost.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class StorePurchaseLineInputDto(
    val variantId: Long,
    val quantity: Int,
    val unitCost: String? = null,
)
