/*
 * Serializable return request for one invoice item, holding its lines and an optional reason that
 * defaults to null.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class StoreReturnRequestDto(
    val invoiceItemId: Long,
    val lines: List<StoreReturnLineInputDto>,
    val reason: String? = null,
)
