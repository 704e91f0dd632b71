/*
 * Serializable request body for an invoice item, giving a from-variant, a to-variant and a qty
 * that defaults to 1.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class StoreExchangeRequestDto(
    val invoiceItemId: Long,
    val fromVariantId: Long,
    val toVariantId: Long,
    val qty: Int = 1,
)
