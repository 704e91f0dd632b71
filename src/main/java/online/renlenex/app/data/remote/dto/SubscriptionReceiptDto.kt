/*
 * Serializable record of one receipt whose paid date and amount stay as unparsed strings.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class SubscriptionReceiptDto(
    val id: Long,
    val receiptNo: String,
    val paidOn: String,
    val mode: String,
    val amount: String,
)
