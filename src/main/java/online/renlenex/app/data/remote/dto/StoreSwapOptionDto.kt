/*
 * Carries one swap option's variant id, size label and stock quantity through kotlinx
 * serialization.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class StoreSwapOptionDto(
    val variantId: Long,
    val sizeLabel: String,
    val stockQty: Int,
)
