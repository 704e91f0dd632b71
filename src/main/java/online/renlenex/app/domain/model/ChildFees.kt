package online.renlenex.app.domain.model

/** One student's fee balance, with the latest invoice and the count of unpaid invoices. */
data class ChildFees(
    val studentId: Long,
    val balance: String,
    val isAdvance: Boolean,
    val latestInvoice: ChildInvoice?,
    val unpaidInvoiceCount: Int,
) {
    /**
     * A balance that doesn't parse as a number is not settled, and an advance never is.
     */
    val isSettled: Boolean get() = !isAdvance && (balance.toDoubleOrNull() == 0.0)
}
