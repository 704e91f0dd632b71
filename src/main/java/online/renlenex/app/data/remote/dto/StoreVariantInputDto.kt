package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Input for one size variant of a store item.
 */
@Serializable
data class StoreVariantInputDto(
    val id: Long? = null,
    val sizeLabel: String,
    val salePrice: String? = null,
    val active: Boolean = true,
)
