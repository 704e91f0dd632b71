/*
 * Carries one item variant's stock row, decoded with kotlinx.serialization.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be missing from the input and become null; all other fields must be
 * present.
 */
@Serializable
data class StoreStockRowDto(
    val itemId: Long,
    val itemName: String,
    val category: String? = null,
    val variantId: Long,
    val sizeLabel: String? = null,
    val stockQty: Int,
    val lowStockLevel: Int? = null,
    val stockStatus: String,
    val stockValue: String? = null,
)
