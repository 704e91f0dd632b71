/*
 * Serializable request body for creating a store item; only name and salePrice lack defaults, so
 * callers must always supply them.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * The sale price is sent as a String, not a number.
 */
@Serializable
data class CreateStoreItemRequestDto(
    val name: String,
    val category: String? = null,
    val salePrice: String,
    val lowStockLevel: Int? = null,
    val sizes: List<StoreVariantInputDto> = emptyList(),
    val campusId: Long? = null,
)
