/*
 * Serializable request payload for updating a store item; the sale price is carried as a string.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be missing from decoded input.
 */
@Serializable
data class UpdateStoreItemRequestDto(
    val name: String,
    val category: String? = null,
    val salePrice: String,
    val lowStockLevel: Int? = null,
    val active: Boolean = true,
    val sizes: List<StoreVariantInputDto> = emptyList(),
)
