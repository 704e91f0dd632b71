/*
 * Serializable request body holding an optional unit cost as a string, null by default.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class SetPurchaseCostRequestDto(
    val unitCost: String? = null,
)
