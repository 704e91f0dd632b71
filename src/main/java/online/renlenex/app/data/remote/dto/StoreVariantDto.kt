/*
 * Decodes one store variant via kotlinx.serialization, keeping prices and average cost as strings.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Only id and salePrice are required; absent fields take these defaults.
 */
@Serializable
data class StoreVariantDto(
    val id: Long,
    val sizeLabel: String? = null,
    val salePrice: String,
    val ownPrice: Boolean = false,
    val stockQty: Int = 0,
    val stockStatus: String = "OK",
    val active: Boolean = true,
    val avgCost: String? = null,
)
