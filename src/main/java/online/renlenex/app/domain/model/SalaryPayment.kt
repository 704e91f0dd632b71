package online.renlenex.app.domain.model

/** A recorded salary payment. */
data class SalaryPayment(
    val paidOn: String,
    val mode: SalaryPaymentMode,
    val reference: String?,
    /** When the payment was recorded. */
    val recordedAt: String,
)
