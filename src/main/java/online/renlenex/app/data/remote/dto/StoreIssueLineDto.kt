/*
 * Holds one serializable line per item with quantity, a size flag, and optional variant, stock and
 * size entries.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Defaults let incoming JSON omit variantId, stockQty and sizes; an omitted sizes field decodes as
 * an empty list.
 */
@Serializable
data class StoreIssueLineDto(
    val itemId: Long,
    val itemName: String,
    val quantity: Int,
    val hasSizes: Boolean,
    val variantId: Long? = null,
    val stockQty: Int? = null,
    val sizes: List<StoreIssueSizeDto> = emptyList()
)
