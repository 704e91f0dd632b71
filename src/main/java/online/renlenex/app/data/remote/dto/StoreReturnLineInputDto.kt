/*
 * Serializable return line naming which variant is returned and how many.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class StoreReturnLineInputDto(
    val variantId: Long,
    val qty: Int,
)
