package online.renlenex.app.domain.model

/**
 * The fee receipt for one recorded payment.
 * Every amount is kept as a string.
 */
data class Receipt(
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
    val lines: List<ReceiptLine> = emptyList(),
)
