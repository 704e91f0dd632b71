/*
 * Serializable record pairing a size variant's id with its label and stock quantity.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class StoreIssueSizeDto(
    val variantId: Long,
    val sizeLabel: String,
    val stockQty: Int,
)
