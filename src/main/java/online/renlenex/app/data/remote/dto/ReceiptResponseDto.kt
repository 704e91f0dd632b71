package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/** Fee-receipt context. Money as money strings. */
@Serializable
data class ReceiptResponseDto(
    val paymentId: Long,
    val receiptNo: String,
    val studentId: Long,
    val paidOn: String,
    val mode: String,
    val previousBalance: String,
    val thisPeriodFee: String,
    val netPayable: String,
    val amountPaid: String,
    val closingBalance: String,
    val lines: List<ReceiptLineResponseDto> = emptyList(),
)
