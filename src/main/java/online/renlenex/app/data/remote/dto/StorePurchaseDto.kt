/*
 * Describes a purchase record with its nested line items, in a form kotlinx.serialization can
 * encode and decode.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be missing from decoded input; receivedOn and total stay unparsed
 * strings.
 */
@Serializable
data class StorePurchaseDto(
    val id: Long,
    val campusId: Long,
    val kind: String,
    val supplier: String? = null,
    val receivedOn: String,
    val note: String? = null,
    val lines: List<StorePurchaseLineDto> = emptyList(),
    val total: String? = null,
)
