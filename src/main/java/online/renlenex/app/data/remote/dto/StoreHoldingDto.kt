/*
 * Serializable record of one held item variant: its quantity, refund text and swap options.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Input may omit sizeLabel and swapOptions; every other field must be present to decode.
 */
@Serializable data class StoreHoldingDto(
    val variantId: Long, val itemId: Long, val itemName: String,
    val sizeLabel: String? = null, val qty: Int, val refundable: String,
    val swapOptions: List<StoreSwapOptionDto> = emptyList(),
)
