/*
 * Describes one store item decoded by kotlinx.serialization; id, campusId, name and salePrice must
 * be present, while defaulted fields may be absent.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Prices and stock value arrive as text, so arithmetic needs parsing first.
 */
@Serializable
data class StoreItemDto(
    val id: Long,
    val campusId: Long,
    val name: String,
    val category: String? = null,
    val salePrice: String,
    val lowStockLevel: Int? = null,
    val hasSizes: Boolean = false,
    val active: Boolean = true,
    val stockQty: Int = 0,
    val stockStatus: String = "OK",
    val variants: List<StoreVariantDto> = emptyList(),
    val stockValue: String? = null,
)
