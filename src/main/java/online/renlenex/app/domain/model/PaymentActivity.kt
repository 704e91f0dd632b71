package online.renlenex.app.domain.model

import kotlinx.datetime.LocalDate

/**
 * A fee-payment row in a campus's receipt list. [paidOn] may be null,
 * [photoUrl] is the payment photo.
 */
data class PaymentActivity(
    val paymentId: Long,
    val receiptNo: String,
    val studentName: String,
    val amount: String,
    val mode: String,
    /** Payment date; may be null. */
    val paidOn: LocalDate?,
    val photoUrl: String? = null,
)
