/*
 * Serializable request body naming a variant and a reason, with an optional counted quantity,
 * delta and campus.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class StoreCorrectionRequestDto(
    val variantId: Long,
    val countedQty: Int? = null,
    val delta: Int? = null,
    val reason: String,
    val campusId: Long? = null,
)
