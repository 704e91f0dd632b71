package online.renlenex.app.feature.students

import online.renlenex.app.domain.model.PaymentMode
import online.renlenex.app.domain.model.PendingCharge

/** State of the payment collection sheet for one student, with the charges added to it. */
data class CollectSheet(
    val studentId: Long,
    val studentName: String,
    val className: String?,
    val idempotencyKey: String,
    val amount: String = "",
    val mode: PaymentMode = PaymentMode.CASH,
    val outstanding: String? = null,
    val awaitingConfirm: Boolean = false,
    val amountError: String? = null,
    val isSubmitting: Boolean = false,
    val error: String? = null,
    val addedCharges: List<PendingCharge> = emptyList(),
)
