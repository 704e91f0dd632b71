/*
 * Serializable result with a numeric invoice id and three text fields, none having defaults, so
 * decoding requires all four values.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class CancelInvoiceResultDto(
    val invoiceId: Long,
    val periodLabel: String,
    val reversed: String,
    val balance: String
)
