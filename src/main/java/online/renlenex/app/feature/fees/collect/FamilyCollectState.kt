package online.renlenex.app.feature.fees.collect

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.FamilyReceipt
import online.renlenex.app.domain.model.PaymentMode
import online.renlenex.app.domain.model.PendingCharge

/**
 * A guardian's family-wide outstanding, pooled across every linked child,
 * plus the receipt drafted after collecting an amount against it.
 */
data class FamilyCollectState(
    val isLoading: Boolean = true,
    val guardianName: String = "",
    /** Family-wide total pending across all linked children. */
    val totalDue: String = "0.00",
    /** One allocation row per linked child; the operator keys each child's share. */
    val children: List<ChildAllocation> = emptyList(),
    /** Optional explicit total received. */
    val totalReceived: String = "",
    /** Payment mode recorded for this payment. */
    val mode: PaymentMode = PaymentMode.CASH,
    val isSubmitting: Boolean = false,
    val errorMessage: String? = null,
    /** The drafted receipt, if any. */
    val receipt: FamilyReceipt? = null,
    val isSendingReceiptSms: Boolean = false,
    /** Result message for the receipt SMS send. */
    val receiptSmsResult: String? = null,
    val receiptSmsFailed: Boolean = false,
    /** Key for this payment's idempotency across retries. */
    val idempotencyKey: String = "",
    val chargeForm: FamilyChargeForm? = null,
    /** Charges added for the family. */
    val addedCharges: List<PendingCharge> = emptyList(),
) : UiState {
    /** Sum of all per-child amounts the operator has keyed. */
    val enteredTotal: Double
        get() = children.sumOf { it.amount.trim().toDoubleOrNull() ?: 0.0 }

    /**
     * True only when the keyed amounts sum above zero. Blank or unparsable amounts count as 0.0,
     * and a negative entry lowers the sum, so "100", "abc" and "-100" give 0.0 and false, while
     * "100" and " 50 " give 150.0 after trimming.
     */
    val hasAnyAmount: Boolean get() = enteredTotal > 0.0
}
