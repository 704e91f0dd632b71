/*
 * Request body for creating a store purchase; only lines must be supplied, and every other field
 * has a default.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Under kotlinx's default Json settings, fields left at their defaults, including kind and nulls,
 * are omitted when encoded.
 */
@Serializable
data class CreateStorePurchaseRequestDto(
    val kind: String = "PURCHASE",
    val supplier: String? = null,
    val receivedOn: String? = null,
    val note: String? = null,
    val lines: List<StorePurchaseLineInputDto>,
    val campusId: Long? = null,
)
