package online.renlenex.app.domain.model

/** A single cancelled invoice with the amount reversed and its remaining balance. */
data class CancelledInvoice(
    val invoiceId: Long,
    val periodLabel: String,
    val reversed: String,
    val balance: String,
)
