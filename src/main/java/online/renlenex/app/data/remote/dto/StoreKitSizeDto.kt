/*
 * Serializable pair of item and variant IDs; kotlinx.serialization requires both fields when
 * decoding.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class StoreKitSizeDto(
    val itemId: Long,
    val variantId: Long,
)
