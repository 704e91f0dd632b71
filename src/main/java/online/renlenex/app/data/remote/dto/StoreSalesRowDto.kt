/*
 * Carries one item's store sales row decoded with kotlinx.serialization, keeping money amounts as
 * strings.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * An absent category, cost or profit decodes as null, and an absent costMissing decodes as false.
 */
@Serializable
data class StoreSalesRowDto(
    val itemId: Long,
    val itemName: String,
    val category: String? = null,
    val netQty: Int,
    val takings: String,
    val cost: String? = null,
    val profit: String? = null,
    val costMissing: Boolean = false,
)
