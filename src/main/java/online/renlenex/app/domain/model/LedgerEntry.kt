package online.renlenex.app.domain.model

/** One ledger row. */
data class LedgerEntry(
    val id: Long,
    val entryType: String,              // e.g. DEBIT
    val amount: String,
    val refType: String,                // e.g. INVOICE, PAYMENT
    val refId: Long?,
    val reversesId: Long?,              // the entry this row reverses, if any
    val description: String?,
    val entryDate: String,
    val runningBalance: String,
    /** Id shared by payment rows that belong to the same group; null when ungrouped. */
    val paymentGroupId: Long? = null,
) {
    /** True for an invoice-backed debit. */
    val isInvoiceCharge: Boolean get() = refType == "INVOICE" && entryType == "DEBIT" && refId != null

    /** True for a payment row that references a payment record. */
    val isPayment: Boolean get() = refType == "PAYMENT" && refId != null
}
