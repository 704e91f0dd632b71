package online.renlenex.app.domain.model

/** One entry within a statement. */
data class StatementEntry(
    val entryType: String,
    val amount: String,
    val description: String?,
    val entryDate: String,
    val runningBalance: String,
    val reversesId: Long?,
    /** The entry's link kind and id. */
    val refType: String? = null,
    val refId: Long? = null,
) {
    /**
     * Only the exact string "CREDIT" counts, so any other entry type, including lowercase, reads
     * as not a credit.
     */
    val isCredit: Boolean get() = entryType == "CREDIT"
    /**
     * An entry is a correction exactly when it points at another entry it reverses.
     */
    val isCorrection: Boolean get() = reversesId != null
    /** The linked invoice id, if this entry links to an invoice (else null). */
    val invoiceId: Long? get() = if (refType == "INVOICE") refId else null
    /** The linked payment id, if this entry links to a payment (else null). */
    val paymentId: Long? get() = if (refType == "PAYMENT") refId else null
}
