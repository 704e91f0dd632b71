package online.renlenex.app.domain.model

/** A payment receipt for a child. */
data class ChildReceipt(
    val paymentId: Long,
    val receiptNo: String,
    val amount: String,
    val paidOn: String,
    val mode: String
)
