/*
 * Serializable pair of item id and quantity, a slimmer form of StoreKitLineDto with no name or
 * total.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class StoreKitLineInputDto(
    val itemId: Long,
    val quantity: Int,
)
