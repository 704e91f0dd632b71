/*
 * Serializable kit line with item, quantity and total as text; hasSizes becomes false when the
 * field is absent.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class StoreKitLineDto(
    val itemId: Long,
    val itemName: String,
    val hasSizes: Boolean = false,
    val quantity: Int,
    val lineTotal: String,
)
