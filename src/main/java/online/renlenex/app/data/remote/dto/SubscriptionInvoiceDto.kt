package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/** One subscription invoice. */
@Serializable
data class SubscriptionInvoiceDto(
    val id: Long,
    val invoiceNo: String,
    val sessionLabel: String,
    val startsOn: String,
    val endsOn: String,
    val billedMonths: Int,
    val amount: String,
    val dueOn: String,
    val issuedOn: String,
)
