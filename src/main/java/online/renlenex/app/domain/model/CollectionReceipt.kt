package online.renlenex.app.domain.model

import kotlinx.datetime.LocalDate

/** One payment row of a collection report. */
data class CollectionReceipt(
    val paymentId: Long,
    val receiptNo: String,
    val studentId: Long,
    val studentName: String,
    val amount: String,
    val mode: String,
    val paidOn: LocalDate?,
    /** Photo URL attached to the payment, if any. */
    val photoUrl: String? = null,
)
