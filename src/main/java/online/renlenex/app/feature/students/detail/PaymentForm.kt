package online.renlenex.app.feature.students.detail

import online.renlenex.app.domain.model.PaymentMode
import online.renlenex.app.domain.model.PendingCharge

/** State of the payment form. */
data class PaymentForm(
    val amount: String = "",
    val mode: PaymentMode = PaymentMode.CASH,
    val idempotencyKey: String,
    val outstanding: String? = null,
    // Set while an explicit confirmation is awaited before posting.
    val awaitingConfirm: Boolean = false,
    // Validation message for the amount field.
    val amountError: String? = null,
    val isSubmitting: Boolean = false,
    val error: String? = null,
    val addedCharges: List<PendingCharge> = emptyList(),
)
