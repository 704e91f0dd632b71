package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

// --- Payments / receipts ---

@Serializable
data class ParentReceiptDto(
    val paymentId: Long,
    val receiptNo: String,
    val amount: String,
    val paidOn: String,
    val mode: String,
)
