/*
 * Serializable response holding an invoice id, with total and balance kept as strings.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class AddChargeResponseDto(
    val invoiceId: Long,
    val total: String,
    val balance: String,
)
