package online.renlenex.app.feature.payroll

import online.renlenex.app.domain.model.SalaryPaymentMode

/**
 * Draft of a payment for the lines in [lineIds]; the rest is what the form edits.
 */
data class PaymentDraft(
    val lineIds: Set<Long>,
    val single: Boolean,
    val paidOn: String,
    val mode: SalaryPaymentMode = SalaryPaymentMode.BANK,
    val reference: String = "",
    val saving: Boolean = false,
    val error: String? = null,
)
