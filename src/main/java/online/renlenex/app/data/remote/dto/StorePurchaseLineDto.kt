/*
 * Holds one purchased item variant with its quantity, as kotlinx.serialization decodes it from the
 * payload.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Absent sizeLabel and unitCost decode as null, and an absent costMissing decodes as false.
 */
@Serializable
data class StorePurchaseLineDto(
    val id: Long,
    val variantId: Long,
    val itemId: Long,
    val itemName: String,
    val sizeLabel: String? = null,
    val quantity: Int,
    val unitCost: String? = null,
    val costMissing: Boolean = false,
)
